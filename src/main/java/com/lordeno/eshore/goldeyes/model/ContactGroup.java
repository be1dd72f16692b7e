/*
 * One row of a grouped contact list. It tracks nesting level, parent, position and child count,
 * plus the selection state of the group and its children.
 */
package com.lordeno.eshore.goldeyes.model;

public class ContactGroup {

    public String name;
    public int level; // 0,1,2,3
    public String parentName = "";
    public boolean isHasChild = false;
    public int position = -1;
    public int childSize = -1;
    public String[] groupSize; // 当前组：总数量/选中量/全选
    public boolean groupChoose = false; // 当前组是否选中
    public int parentPosition = -1; // 父group对象 记录一级group
    public int originalIndex = 0; // 标记原始组序号
    public int isPartAllChoose = -1; // 标记0子节点部分选择 1统一选中 -1都没有选择
}
