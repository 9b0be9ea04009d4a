package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * 样式映射表
 *
 * 作用说明:
 * 这是一个样式映射管理类，用于管理UI组件的各种样式属性。
 *
 * 主要功能:
 * 1. 按组件类型组织样式属性
 * 2. 新类型插入到第一个其子类型之前
 * 3. 提供样式属性的设置和查询功能
 *
 * 数据结构:
 * - classes: 组件类型列表
 * - values: 对应每种类型的样式属性列表(键值对)
 */
public final class StyleMap {

    // 组件类型列表,记录哪些组件类型有样式配置
    public Vector classes = new Vector();

    // 对应每种组件类型的样式属性列表
    public Vector values = new Vector();

    /**
     * 设置样式属性
     * 作用:为指定组件类型和资源ID设置样式值
     *
     * @param fClass 组件类型
     * @param fResourceId 样式资源ID
     * @param fValue 样式值
     * @return 返回当前实例,支持链式调用
     *
     * 工作流程:
     * 1. 查找组件类型是否已存在
     * 2. 如果不存在,插入到第一个其子类型之前(没有则插到末尾)
     * 3. 在该类型的属性列表中查找是否存在该资源ID
     * 4. 如果存在则更新,否则添加新的属性项
     */
    public final synchronized StyleMap putStyle(final Class fClass, final int fResourceId, final int fValue) {
        // classes and values are parallel lists: index i of values holds the entries for the class
        // at index i of classes.
        int indexOfClass;
        Vector vector;

        // 查找或创建组件类型
        if ((indexOfClass = this.classes.indexOf(fClass)) == -1) {
            // indexOfClass is -1 here, so the pre-increment starts the scan at 0. The new class
            // goes before the first registered class assignable to it, otherwise at size. For
            // example, with [A, B] where B extends the new class C, the result is [A, C, B].
            final int size = this.classes.size();
            // 按继承关系查找插入位置
            while (++indexOfClass < size && !fClass.isAssignableFrom((Class) this.classes.elementAt(indexOfClass))) {
            }
            // 插入新的组件类型
            this.classes.insertElementAt(fClass, indexOfClass);
            // 创建新的属性列表
            this.values.insertElementAt(vector = new Vector(), indexOfClass);
        } else {
            // 获取已存在的属性列表
            vector = (Vector) this.values.elementAt(indexOfClass);
        }

        // 在属性列表中查找是否存在该资源ID
        final int size2 = vector.size();
        for (int i = 0; i < size2; ++i) {
            final int[] array;
            // Each entry is int[2] {resourceId, value}. A repeated id overwrites its value instead
            // of adding an entry.
            if ((array = (int[]) vector.elementAt(i))[0] == fResourceId) {
                // 更新已存在的属性值
                array[1] = fValue;
                return this;
            }
        }

        // 添加新的属性项
        vector.addElement(new int[] { fResourceId, fValue });
        return this;
    }

    /**
     * 设置字体样式
     * 作用:设置组件类型的字体样式
     *
     * @param clazz 组件类型
     * @param style 样式类型
     * @param font 字体对象
     * @return 当前StyleMap实例
     *
     * 说明:
     * - 内部调用encodeFont方法编码字体
     * - 将字体对象转换为整数值后调用putStyle方法
     */
    public final StyleMap putFontStyle(final Class clazz, final int style, final Font font) {
        // Fonts are stored as one int; decodeFont() reverses this.
        return this.putStyle(clazz, style, encodeFont(font));
    }

    /**
     * 查询样式值
     * 作用:根据组件类型和资源ID查询样式值
     * @param fClass 组件类型
     * @param fResourceId 样式资源ID
     * @return 样式值,找不到返回-1
     *
     * 查询过程:
     * 1. 查找组件类型对应的属性列表
     * 2. 在列表中查找匹配的资源ID
     * 3. 返回对应的样式值
     */
    public final int getValue(final Class fClass, final int fResourceId) {
        int indexOfClass;
        Vector vector;

        // 查找组件类型
        if ((indexOfClass = this.classes.indexOf(fClass)) != -1) {
            // Only the exact class matches, with no lookup through superclasses. Since -1 means
            // "not found", a stored value of -1 cannot be told apart from a missing one.
            final int size = (vector = (Vector) this.values.elementAt(indexOfClass)).size();
            // 在属性列表中查找资源ID
            for (int i = 0; i < size; ++i) {
                final int[] array;
                if ((array = (int[]) vector.elementAt(i))[0] == fResourceId) {
                    // 返回找到的样式值
                    return array[1];
                }
            }
        }

        // 未找到返回-1
        return -1;
    }

    /**
     * 编码字体样式
     * 作用:将字体对象转换为整数值
     *
     * @param font 字体对象
     * @return 编码后的字体值
     *
     * 编码格式:
     * - 字体样式 | 字体大小 | 字体面 = 最终值
     *
     * 注意:
     * - 使用位运算将字体的三个属性编码为一个整数
     */
    public static int encodeFont(final Font font) {
        // MIDP font constants use disjoint bits: style 0-7, size 0/8/16, face 0/32/64. For
        // example, bold (1) | large (16) | proportional (64) = 81.
        return font.getStyle() | font.getSize() | font.getFace();
    }

    /**
     * 解码字体样式
     * 作用:将整数值转换为字体对象
     *
     * @param value 编码后的字体值
     * @return 解码后的字体对象
     *
     * 解码过程:
     * 1. 提取字体面: value & 0x60
     * 2. 提取字体样式: value & 7
     * 3. 提取字体大小: value & 0x18
     *
     * 注意:
     * - 使用位运算分离编码值中的三个字段
     * - 调用Font.getFont()创建字体对象
     */
    public static Font decodeFont(final int value) {
        // Font.getFont takes face, style, size. For example, 81 splits into 64, 1 and 16.
        return Font.getFont(value & 0x60, value & 0x7, value & 0x18);
    }

}
