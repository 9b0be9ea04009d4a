package unnamed;

/**
 * 导航控制接口
 */
public interface Navigator {
    /**
     * 设置选中项索引
     *
     * @param selection 要选中的项索引
     */
    void setSelection(int selection);

    /**
     * 设置滚动位置
     *
     * @param scrollPosition 滚动偏移量
     */
    void setScroll(int scrollPosition);

    /**
     * 设置模式
     *
     * @param mode 模式值
     */
    void setMode(int mode);

    /**
     * 重置状态
     */
    void reset();

    /**
     * 结束操作
     */
    void finish();

    /**
     * 获取标签文本
     *
     * @return 标签文本
     */
    String getLabel();

    /**
     * 设置标签文本
     *
     * @param label 要设置的标签文本
     */
    void setLabel(String label);
}
