package com.welvavan.sdk.framework.base;

import android.content.Context;
import android.content.res.Resources;

import com.welvavan.sdk.framework.AppConfig;

import java.lang.reflect.Field;

/**
 * Looks up the host application's resources by name at runtime.
 */
public class HResources {
	/**
	 * Returns the id of the layout resource with the given name.
	 */
	public static int layout(String name) {
		return getIdByName("layout", name);
	}

	/**
	 * Returns the id of the id resource with the given name.
	 */
	public static int id(String name) {
		return getIdByName("id", name);
	}

	/**
	 * Returns the id of the color resource with the given name.
	 */
	public static int color(String name) {
		return getIdByName("color", name);
	}

	/**
	 * Returns the id of the drawable resource with the given name.
	 */
	public static int drawable(String name) {
		return getIdByName("drawable", name);
	}

	/**
	 * Returns the id of the string resource with the given name.
	 */
	public static int string(String name) {
		return getIdByName("string", name);
	}

	/**
	 * Returns the id of the styleable resource with the given name.
	 */
	public static int styleable(String name) {
		return getIdByName("styleable", name);
	}

	/**
	 * Returns the id of the style resource with the given name.
	 */
	public static int style(String name) {
		return getIdByName("style", name);
	}

	/**
	 * Returns the id of the anim resource with the given name.
	 */
	public static int anim(String name) {
		return getIdByName("anim", name);
	}

	/**
	 * Returns the attribute id array of the declare-styleable with the given name.
	 */
	public static int[] styles(String pName) {
		return getResourceDeclareStyleableIntArray(pName);
	}

	/**
	 * @param className
	 *            resource type, e.g. "layout"
	 * @param name
	 *            resource name
	 * @return resource id, or 0 if not found
	 */
	private static int getIdByName(String className, String name) {
		Context c = AppConfig.getInstance().getAppContext();
		String packageName = c.getPackageName();

		int id = 0;

		Resources res = c.getResources();
		// getIdentifier returns 0 when no resource of that type and name exists in the host
		// package.
		id = res.getIdentifier(name, className, packageName);

		return id;
	}

	/**
	 * @param className
	 *            name of the nested R class
	 * @param fieldName
	 *            name of the field to read
	 * @return int[] value of the field, or null
	 */
	private static int[] getIdsByName(String className, String fieldName) {

		String packageName = AppConfig.getInstance().getAppContext().getPackageName();
		Class<?> r = null;
		int[] ints = null;

		try {
			r = Class.forName(packageName + ".R");

			Class<?>[] classes = r.getClasses();
			Class<?> desireClass = null;

			for (int i = 0; i < classes.length; ++i) {
				// Nested class names look like "pkg.R$layout", so the part after '$' is the type
				// name.
				if (classes[i].getName().split("\\$")[1].equals(className)) {
					desireClass = classes[i];
					break;
				}
			}

			// getField finds only public fields. The field is static, so the argument passed to
			// get is ignored.
			if (desireClass != null && desireClass.getField(fieldName).get(desireClass) != null
					&& desireClass.getField(fieldName).get(desireClass).getClass().isArray()) {
				ints = (int[]) desireClass.getField(fieldName).get(desireClass);
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}

		return ints;
	}

	/**
	 * Reads the int[] declared under R.styleable with the given name.
	 * 
	 * @param name
	 *            field name in R.styleable
	 * @return the array, or null if not found
	 */
	public static int[] getResourceDeclareStyleableIntArray(String name) {
		String packageName = AppConfig.getInstance().getAppContext().getPackageName();

		try {
			// Declare-styleable int[] arrays exist only as fields of the generated R class, not as
			// resources, so they are read by reflection. This requires R to live under the runtime
			// package name; otherwise the lookup fails and null is returned.
			Class<?> r = Class.forName(packageName + ".R$styleable");
			for (Field field : r.getFields()) {
				if (field.getName().equals(name)) {
					// The fields are static, so the receiver is null. Naming an int index field
					// instead of an array throws ClassCastException, which the catch below turns
					// into null.
					return (int[]) field.get(null);
				}
			}
		} catch (Throwable e) {
		}

		return null;
	}

}
