/*
 * Parses one tab-separated line of date, open, close, min and max into fields and derives their
 * average.
 */
package org.kc.silvereye.core;

public class Record
{
  public String datestamp;
  public double max=0;
  public double min=0;
  public double open=0;
  public double close=0;
  public double avg=0;
  
  public Record()
  {
	  super();
  }

  public void load(String  src)
  {
	 String[] vals=src.split("[\t]");
	 // A line without exactly five fields leaves every value at its default of null or zero.
	 if(vals.length==5)
	 {	 
	 datestamp=vals[0];
	 open=Double.parseDouble(vals[1]);
	 close=Double.parseDouble(vals[2]); 
	 min=Double.parseDouble(vals[3]); 
	 max=Double.parseDouble(vals[4]);
	 // values above 100 are replaced by the minimum
	 if(max>100){max=min;}
	 if(open>100){open=min;}
	 if(close>100){close=min;}  
	 // For example, open 4, close 6, min 3 and max 7 give avg 5.
	 avg=(open+close+min+max)/4;
	 }
  }
  
  
}
