package cc.miterio.bywioi.wifioutlet.bo;

/**
 * 当前选择的设备表格（MicroSmartApplication.currentTable）；调用方只保存其引用。
 */
public class Table {
}
