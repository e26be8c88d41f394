/*
 * Declares GameScreen as a ConfigLoader subclass that adds no members.
 */
package com.zalnetro;

import com.zalnetro.ui.ConfigLoader;

public class GameScreen extends ConfigLoader {
}
