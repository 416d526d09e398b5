/*
 * Keeps a process-wide list of resource ids with a map from id to name, both filled by register,
 * and hands out sequential ids from an atomic counter that wraps inside a fixed range.
 */
package com.alverio.torvodex.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class IdRegistry {
  public static ArrayList<Integer> ids = new ArrayList<Integer>();
  public static HashMap<Integer, String> idNames = new HashMap<Integer, String>();

  public static ArrayList<Integer> getIds() {
    return ids;
  }

  public static void register(int resID, String resName) {
    String unwrapped = CommonUtils.unwrapCData(resName);
    ids.add(resID);
    idNames.put(resID, unwrapped);
  }

  public static HashMap<Integer, String> getIdNames() {
    return idNames;
  }
  
  //自定义 ID 计数器
  private static final AtomicInteger counter = new AtomicInteger(1);
  /* 
   * 获取不重复的一个有效ID 
   * @return 
  */ 
  public static int nextId() {  
    for (;;) {  
      final int result = counter.get();  
      // 如果超出有效范围，就重新归到约定初始值 
      int newValue = result + 1;  
      if (newValue > 0x00FFFFFF)  
        newValue = 1;  
      // Compare-and-set retries whenever another thread moved the counter first; when the counter
      // holds 0x00FFFFFF, that value is returned and the counter resets to 1.
      if (counter.compareAndSet(result, newValue))  
        return result;  
    }  
  }  
}
