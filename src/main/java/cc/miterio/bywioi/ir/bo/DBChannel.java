/*
 * Maps rows of the tv_channel table, with temp as the primary key; cId exists only in memory and
 * is not stored.
 */
package cc.miterio.bywioi.ir.bo;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

/**
 * 节目频道表
 */
@Table(name = "tv_channel")
public class DBChannel {

    @Id
    public int temp;// 主键Id

    // 频道ID
    public int channel;

    // 频道类型
    public int m_channel_type;

    // 频道名称
    public String channel_name;

    public int seq_no;

    /**
     * This float is the sort key that ChannelSort reads; the constructor copies it from its number
     * argument.
     */
    public float nativeNumber;
    @Transient
    public int cId;

    /**
     * Sets every column except temp, which stays 0 unless assigned elsewhere.
     */
    public DBChannel(int channel, int m_channel_type, String channel_name, int seq_no, float number, int cId) {
        this.channel = channel;
        this.m_channel_type = m_channel_type;
        this.channel_name = channel_name;
        this.seq_no = seq_no;
        this.nativeNumber = number;
        this.cId = cId;
    }

    public DBChannel() {
    }
}
