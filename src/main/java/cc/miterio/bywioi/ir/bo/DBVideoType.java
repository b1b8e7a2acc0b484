/*
 * Maps m_ft_type rows: temp is the primary key, while id and name describe the video source type.
 */
package cc.miterio.bywioi.ir.bo;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 影视来源
 */
@Table(name = "m_ft_type")
public class DBVideoType {

    @Id
    public int temp;// 主键Id

    public int id;

    public String name;

    /**
     * Leaves temp at 0.
     */
    public DBVideoType(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public DBVideoType() {
    }
}
