package io.dcloud.feature.uniapp.ui.component;

/**
 * Stand-in for the uni-app runtime's container: the parent of a component on the page.
 */
public class AbsVContainer {
}
