package com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.data.views;

/**
 * 抽象的 数据适配器 adapter
 * 
 */
@Deprecated
public interface WheelAdapter {

    /**
     * 获得 item 数目
     */
    public int getItemsCount();

    /**
     * 根据 item 的 index，获得数据Item
     * 
     * @param index
     *            the item index
     * @return the wheel item text or null
     */
    public String getItem(int index);

    /**
     * 获得 item 的最大长度
     * 
     * @return the maximum item length or -1
     */
    public int getMaximumLength();

}
