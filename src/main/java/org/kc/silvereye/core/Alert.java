/*
 * Holds one price alert: a target price, whether it fires above or below it, an on flag and an end
 * time.
 */
package org.kc.silvereye.core;

import java.util.Date;

public class Alert
{    
     public Boolean Higher=true;
     public double Price=0;
     public Boolean On=true;
     public Date endTime;
     public Alert(){}
     public Alert(Boolean _higher,double _price)
     {
      Higher=_higher;
      Price=_price;
      endTime=new Date();
     }
  
	
}
