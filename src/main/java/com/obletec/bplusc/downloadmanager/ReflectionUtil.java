/*
 * Sets a field by name through reflection, searching the target's class and then its superclasses.
 * Inaccessible fields are opened first. createProgressBar in DownloadAdapter uses it on
 * ProgressBar.
 */
package com.obletec.bplusc.downloadmanager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * 通过反射设置对象字段的工具类，用于取消ProgressBar动画
 * 
 */
public class ReflectionUtil
{
    private ReflectionUtil()
    {}

    protected static Field findField(Class clazz, String name)
    {
        // The search stops before Object, so Object's own fields are never found, and null is
        // returned when no class declares the name.
        while (clazz != Object.class)
        {
            try
            {
                return clazz.getDeclaredField(name);
            }
            catch (NoSuchFieldException ex)
            {
                clazz = clazz.getSuperclass();
            }
        }

        return null;
    }

    protected static Field findField(Object target, String name)
    {
        return findField(target.getClass(), name);
    }

    public static void setFieldValue(Object target, String name, Object value)
    {
        Field field = findField(target, name);
        if (field == null)
        {
            throw new IllegalArgumentException("Could not find field [" + name + "] on target [" + target + "]");
        }

        makeAccessible(field);

        try
        {
            field.set(target, value);
        }
        catch (IllegalAccessException ex)
        {
        }
    }

    protected static void makeAccessible(Field field)
    {
        // setAccessible is skipped only when both the field and its declaring class are public.
        if (!Modifier.isPublic(field.getModifiers()) || !Modifier.isPublic(field.getDeclaringClass().getModifiers()))
        {
            field.setAccessible(true);
        }
    }

}
