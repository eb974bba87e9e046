/*
 * Declares OperateGame, an empty interface; Conet keeps one static field of this type.
 */
package com.velberen.util;

public interface OperateGame {
}
