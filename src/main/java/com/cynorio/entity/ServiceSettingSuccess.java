/*
 * Empty class with no fields or methods; its instances carry no data beyond their type.
 */
package com.cynorio.entity;

public class ServiceSettingSuccess {
}
