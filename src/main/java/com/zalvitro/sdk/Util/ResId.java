/*
 * Resolves Android resource ids by reflection on the R class of the package given to init. It
 * finds the nested class named className and reads its static int field. Each result is cached
 * under "className.name" in a shared map so later calls skip reflection.
 */
package com.zalvitro.sdk.Util;

import java.util.HashMap;

/** 
 * @Description: 获取资源ID 
 **/
public class ResId {
	public static String s_packageName = "";
	public static HashMap<String,Integer> s_idMap = new HashMap<String, Integer>();
    /** 
     * 初始化，确定要资源的工程路径 
     * @param packageName 
     */ 
    public static void init(String packageName)  
    { 
    	s_packageName = packageName;
    }
    /** 
     * @param className   对应R文件中的二级类 
     * @param name        要获取R文件中的二级类中  的对应字段所对应的值 
     * @return            获取的这个值 
     */  
    public static int getResId(String className, String name)  
    {
    	// 化简查询速度，直接查找已经存在的。
    	String key = className + "." + name;
		Integer idInteger = s_idMap.get(key);
    	// A cached 0 is treated as a miss, so that lookup is tried again by reflection.
    	if(idInteger != null && idInteger != 0)return idInteger;
    	int id = 0;
    	try {  
            Class<?> rClass = Class.forName(s_packageName + ".R");  
            Class classes[] = rClass.getClasses();  
            for (int i = 0; i < classes.length; i++)  
            {
                // Nested class names look like "pkg.R$layout", so the text after '$' is compared.
                if (classes[i].getName().split("\\$")[1].equals(className))  
                {
                	Class desireClass = classes[i];
                	id = desireClass.getField(name).getInt(desireClass);
                	s_idMap.put(key, id);
                	break;
                }
            }  
        } catch (Exception e) {  
            e.printStackTrace();  
        } 
    	// Returns 0 when init was not called, no class or field matches, or reflection throws.
    	return id;
    }
}
