/*
 * Moves a highlight between table rows: the constructor repaints the activity's previously
 * highlighted row with a stripe color chosen by row id parity, then stores the given view as the
 * new highlighted row.
 */
package com.evrono.commerce;

import android.graphics.Color;
import android.view.View;
import android.widget.TableRow;

class RenkAyarla    
{  
	final RouteActivity activity;
	
    public RenkAyarla(RouteActivity activity,View   view)  
    {  
        this.activity = activity;
        if  (activity.renkTableRow != null)  
        {
        	TableRow tr = (TableRow) activity.renkTableRow;
        	if (tr.getId() % 2 == 0 )
        	{
        		tr.setBackgroundColor(Color.BLACK);
        	}
        	else
        		tr.setBackgroundColor(Color.DKGRAY);       	
        }
        
        
        activity.renkTableRow = (TableRow) view;  
    }  
}
