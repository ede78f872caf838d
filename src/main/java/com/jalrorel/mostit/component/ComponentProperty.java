package com.jalrorel.mostit.component;

/**
 * Marks the views that keep their place, size and angle in a ComponentStorage.
 */
public interface ComponentProperty {
}
