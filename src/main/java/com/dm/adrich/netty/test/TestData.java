/*
 * Prints five rows of random picks, each with four distinct entries from redHotList and two from
 * redCoolList. Each row also has a blue section drawn from blueList.
 */
package com.dm.adrich.netty.test;

import java.util.HashMap;
import java.util.Map;

public class TestData {

	public static final String[] redHotList = { "01", "02", "04", "05", "06", "07", "08", "10", "14", "15", "19", "20", "22", "23",
	 "24", "29", "30", "31"};
	
	public static final String[] redCoolList = {"03", "09", "11", "12", "13", "16", "17", "18", "21", "25", "26", "27", "28",
		 "32"};
	
	public static final String[] blueList = {"08", "04", "06", "12", "11", "13", "07", "02", "05", "16"};
	
	public static void main(String[] args) throws Exception {
		// bValue is created once, outside the loop, so each row adds one more distinct blue entry
		// to the earlier ones: row 1 shows one, row 5 shows five.
		Map<String,String> bValue = new HashMap();
		
		for(int i=0;i<5;i++){
			Map<String,String> value = new HashMap();
			random(redHotList,4,value);
			random(redCoolList,2,value);
			print(value);
			System.out.print("    b:");
			random(blueList,1,bValue);
			print(bValue);
			System.out.println(" ");
		}
		
	}
	/**
	 * Only the keys are printed, in HashMap iteration order, not in draw order.
	 */
	public static void print(Map<String,String> value){
		for (Map.Entry<String, String> entry : value.entrySet()) {
			String key = entry.getKey();
			System.out.print(key+" ");
		}
	}
	/**
	 * Draws until num keys not already present have been added; keys from earlier calls count as
	 * taken. num must not exceed the entries of list still absent, or the loop never ends.
	 */
	public static void random(String[] list,int num,Map<String,String> value){
	
		int count = 0;
		while(true){
			if(count == num){
				break;
			}
			// Math.random() is in [0,1), so the index runs from 0 to list.length - 1.
			int index = (int)(Math.random()*(list.length));
			if(value.get(list[index]) == null){
				value.put(list[index], "1");
				count = count +1;
			}
			
		}
		
	}
}
