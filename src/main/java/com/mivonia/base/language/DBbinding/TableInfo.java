/*
 * Cached mapping for one class: table name, mapped fields and primary field.
 */
package com.mivonia.base.language.DBbinding;

import java.util.ArrayList;
import java.util.List;

class TableInfo {
    public String tableName;
    public List<FieldInfo> fieldInfos = new ArrayList<>();
    public FieldInfo primary;
}
