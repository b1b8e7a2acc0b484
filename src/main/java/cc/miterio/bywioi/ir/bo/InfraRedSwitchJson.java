/*
 * Holds InfraRedSwitchJsonItem entries in r, null until assigned.
 */
package cc.miterio.bywioi.ir.bo;

import java.util.List;

public class InfraRedSwitchJson {

	public List<InfraRedSwitchJsonItem> r;
}
