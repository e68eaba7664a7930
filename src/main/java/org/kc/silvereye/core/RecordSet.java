/*
 * Parses a "#"-separated block: every segment except the last becomes a Record, and Max and Min
 * track the extremes across them. The last segment holds the tab-separated latest price fields.
 */
package org.kc.silvereye.core;

import java.util.ArrayList;

public class RecordSet
{
	public ArrayList<Record> records=new ArrayList<Record>();
	public double Last=0;
	public double DayOpen=0;
	public boolean Rising=true;
	public double CNY2USD=6.499;
	public String LastTime;
	public double MaxHeight=0;
	
	public double Max=0;
	public double Min=99999;
	
	
	public RecordSet()
	{
	 
	}
	public void Load(String src)
	{	
	  // Only the list is reset here; Max, Min and MaxHeight keep values from any earlier Load.
	  records=new ArrayList<Record>();
      String[] vals=src.split("#");
       // Empty input returns with an empty list and leaves the latest-price fields unchanged.
       if(src.length()==0){return;}
       for (int i = 0; i < vals.length-1; i++)
	   {
		   Record r = new Record();
		   r.load(vals[i]);
		   if(r.max-r.min>MaxHeight){MaxHeight=(int)(r.max-r.min);}
		   if(r.max>Max){Max=r.max;}
		   if(r.min<Min){Min=r.min;}
		   records.add(r);
	   }
	   // MaxHeight ends as the full range; for example, Max 7 and Min 3 give 4.
	   MaxHeight=(Max-Min);
	   // last segment: price, rising flag, day open, time, CNY/USD rate
	   vals=vals[vals.length-1].split("\t");
	   Last=Double.parseDouble(vals[0]);
	   // Any nonzero flag counts as rising.
	   if(Integer.parseInt(vals[1])==0){Rising=false;}else{Rising=true;}
	   DayOpen=Double.parseDouble(vals[2]);
	   LastTime=vals[3];
	   CNY2USD=Double.parseDouble(vals[4]);
	   
	}
}
