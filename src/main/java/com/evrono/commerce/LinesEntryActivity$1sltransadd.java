package com.evrono.commerce;

import com.evrono.commerce.Class.sltrans;

import java.util.HashMap;

class LinesEntryActivity$1sltransadd
{
	 final LinesEntryActivity activity;
	boolean retval;
	 LinesEntryActivity$1sltransadd(LinesEntryActivity activity)
	{
		this.activity=activity;
		retval=false;
	}

	/**
	 * Adds one record to slList unless an entry with the same SLREF is already there. Returns true
	 * only when something was added.
	 */
	boolean add(Double miktar,HashMap has)
	{
		Integer slref= Helper.toInt(has.get("SLREF"));
		boolean listedevar=false;
			for (sltrans sltrans1 : activity.slList)
				if (sltrans1.slref==slref){ {
					listedevar=true;
					break;
				}}
			if (!listedevar)
			{
			// SLCODE and SLNAME must be present, otherwise toString throws NullPointerException.
			activity.slList.add (new sltrans(Helper.toInt(has.get("LOGICALREF")),	activity.ficheref,
											 activity.lineId, activity.calItemId,										
											Helper.toInt(has.get("SLREF")), Helper.toShort(has.get("SLTYPE")),
											Helper.toShort(has.get("SLSTATE")),
											miktar,
											has.get("SLCODE").toString().trim(), has.get("SLNAME").toString().trim(),
											Helper.toInt(has.get("STTRANSREF")),
											true,
											Helper.toInt(has.get("UOMREF")), Helper.toDouble(has.get("UINFO1")),
											Helper.toDouble(has.get("UINFO2"))
											));
			retval=true;

			}
			return retval;
	}
}
