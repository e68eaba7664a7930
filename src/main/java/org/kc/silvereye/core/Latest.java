/*
 * Plain holder for the latest price, its update time, day open, direction and CNY/USD rate.
 */
package org.kc.silvereye.core;

import java.util.Date;

public class Latest
{
	public double Price=0;
	public String UpdateTime=new Date().toLocaleString();
	public double DayOpen=0;
	public boolean Rising=true;
	public double CNY2USD=6.499;

	public Latest()
	{
		
	}
	
}
