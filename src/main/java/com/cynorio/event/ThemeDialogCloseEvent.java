/*
 * Has no fields, so receiving an instance of this type is the whole signal.
 */
package com.cynorio.event;

public class ThemeDialogCloseEvent {
}
