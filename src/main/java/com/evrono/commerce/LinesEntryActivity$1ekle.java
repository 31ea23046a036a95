package com.evrono.commerce;

import android.widget.EditText;

import java.util.HashMap;

class LinesEntryActivity$1ekle{
final LinesEntryActivity activity;
 LinesEntryActivity$1ekle(LinesEntryActivity activity){
this.activity=activity;
 } 
/**
 * Adds every seriLotMap entry to slList with the typed quantity, refreshing the list after each
 * entry.
 */
void Add(){
		    try
			{
			for (HashMap has : activity.seriLotMap){
				Double c= Helper.toDouble(has.get("REMAMOUNT"));
				boolean ekle1=true;
				// Falls back to 1.0 when the field is empty or not a number.
				Double yeniMiktar=1.0;
				try{
						yeniMiktar=Double.parseDouble(((EditText) activity.findViewById(R.id.etSeriLotYeniMiktar)).getText().toString().trim());
					}
					catch(Exception e){
						}
					Short TrcodeNosu=TransferService.databaseadapter.getShortValue(activity.doc, "TRCODE", "LOGICALREF=?", new String[]{String.valueOf(activity.ficheref)});
					// outgoing documents may not take more than the remaining amount
					if (activity.lineentre.tracktype==1 && activity.docTypeFromOut(TrcodeNosu))
				{
					
					// An entry over REMAMOUNT is skipped entirely, not capped.
					if (yeniMiktar>c)
					{
					ekle1=false;
					}
				}
				if(ekle1){
				new LinesEntryActivity$1sltransadd(activity).add(yeniMiktar,has);
				}
				activity.seriLotListele();
			}}	
			catch (Exception e)
			{
			}
	}
}
