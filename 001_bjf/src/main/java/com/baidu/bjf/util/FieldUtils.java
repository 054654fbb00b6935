/*
 * Copies field values from one object onto another by reflection, walking the source's class and
 * its superclasses and skipping final fields. Values are assigned as they are, so objects
 * referenced by fields end up shared.
 */
package com.baidu.bjf.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.springframework.util.ReflectionUtils;

/**
 * 
 * 描述 : 字段工具类
 *
 */
public final class FieldUtils {

	/**
	 * <默认构造函数>
	 */
	private FieldUtils() {
	}

	/**
	 * 将源对象中所有非final字段的值复制到目标对象(引用类型只复制引用)
	 * 
	 * @param from
	 *            源对象
	 * @param to
	 *            目标对象
	 */
	public static void fieldsCopy(final Object from, final Object to) {
		// Fields come from the runtime class of from, so to must be an instance of each declaring
		// class, in practice the same class as from or a subclass.
		Class clazz = from.getClass();
		ReflectionUtils.doWithFields(clazz, new ReflectionUtils.FieldCallback() {

			@Override
			public void doWith(Field field) throws IllegalAccessException {
				int modifiers = field.getModifiers();
				// 去除final字段
				if (Modifier.isFinal(modifiers)) {
					return;
				}
				// Needed for private fields; static non-final fields also pass the filter and are
				// written too.
				ReflectionUtils.makeAccessible(field);
				try {
					// Any failure in get or set, such as a type mismatch, is rethrown as an
					// IllegalAccessException with no message.
					field.set(to, field.get(from));
				} catch (Exception e) {
					throw new IllegalAccessException();
				}
			}

		});
	}
}
