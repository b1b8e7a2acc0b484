/*
 * Plain holder for an upcoming entry's title, time and weekday strings plus a clock on/off flag;
 * the full constructor sets all four fields.
 */
package cc.miterio.bywioi.ir.bo;

public class UpcomingInfo {

    // 名称
    public String titleName;

    // 时间
    public String time;

    // 星期
    public String weekDay;

    // 闹钟状态
    public boolean clockState;

    public UpcomingInfo(String titleName, String time, String weekDay, boolean clockState) {
        this.titleName = titleName;
        this.time = time;
        this.weekDay = weekDay;
        this.clockState = clockState;

    }

    public UpcomingInfo() {
    }

}
