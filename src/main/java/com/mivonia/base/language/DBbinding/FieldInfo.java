/*
 * Per-field mapping: column name, accessible reflected field, primary-key flag.
 */
package com.mivonia.base.language.DBbinding;

import java.lang.reflect.Field;

class FieldInfo {
    public String name;
    public Field field;
    public boolean isPrimary;
}
