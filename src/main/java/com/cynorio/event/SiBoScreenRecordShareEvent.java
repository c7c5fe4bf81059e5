/*
 * Has no fields, so its type alone is the whole message.
 */
package com.cynorio.event;

public class SiBoScreenRecordShareEvent {
}
