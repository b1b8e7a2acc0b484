/*
 * Plain holder for the program now playing: a like flag, a name, an int number, and the
 * firstProgram and nextProgram strings. The no-argument constructor leaves the strings null and
 * the number 0.
 */
package cc.miterio.bywioi.ir.bo;

/**
 * 当前播放节目信息
 */
public class ProgramInfo {
    // 是否喜爱
    public boolean isLike;

    // 节目名称
    public String programName;

    // 节目编号
    public int programNumber;

    public String firstProgram;

    public String nextProgram;

    public ProgramInfo(boolean isLike, String programName, int programNumber, String firstProgram, String nextProgram) {
        this.isLike = isLike;
        this.programName = programName;
        this.programNumber = programNumber;
        this.firstProgram = firstProgram;
        this.nextProgram = nextProgram;
    }

    public ProgramInfo() {
    }
}
