/*
 * Plain holder pairing a program's name and string id with a separate int id.
 */
package cc.miterio.bywioi.ir.bo;

public class HintProgram {
    public String programName;

    public String programId;

    public int id;

    public HintProgram(String programName, String programId, int id) {
        this.programName = programName;
        this.programId = programId;
        this.id = id;
    }

    public HintProgram() {

    }
}
