/*
 * Maps m_channel_type rows: temp is the primary key, while id and name carry the type itself.
 */
package cc.miterio.bywioi.ir.bo;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 频道类型
 */
@Table(name = "m_channel_type")
public class DBChannelType {

    @Id
    public int temp;// 主键Id

    public int id;

    public String name;

    /**
     * Leaves temp at 0.
     */
    public DBChannelType(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public DBChannelType() {
    }
}
