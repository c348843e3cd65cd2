/*
 * Stand-in for the org.apphome framework, which no registry serves: a small working replacement
 * holding only the members that Back end calls.
 */
package org.apphome.core.dto;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apphome.utils.lang.Time;
import org.nutz.castor.Castors;
import org.nutz.lang.Strings;

public class DTODataUtils {

	/**
	 * A DTO of the given interface backed by a map. A property's key is the value of the
	 * interface's String constant of that name when there is one, else the property name.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T newProxy(Class<T> type) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, new Handler(type));
	}

	/**
	 * The map behind a DTO: the statement parameters it gives.
	 */
	public static Map<String, Object> go(IDTOData dto) {
		return null == dto ? null : ((Handler) Proxy.getInvocationHandler(dto)).data;
	}

	public static List<Map<String, Object>> go(List<? extends IDTOData> dtos) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (IDTOData dto : dtos) {
			list.add(go(dto));
		}
		return list;
	}

	static class Handler implements InvocationHandler {
		final Class<?> type;
		final Map<String, Object> data = new HashMap<String, Object>();

		Handler(Class<?> type) {
			this.type = type;
		}

		String key(String property) {
			String name = Strings.lowerFirst(property);
			try {
				Field field = type.getField(name);
				if (String.class == field.getType()) {
					return (String) field.get(null);
				}
			} catch (Exception e) {
			}
			return name;
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) {
			String name = method.getName();
			if (Object.class == method.getDeclaringClass()) {
				if ("equals".equals(name)) {
					return proxy == args[0];
				}
				return "hashCode".equals(name) ? System.identityHashCode(proxy) : type.getSimpleName() + data;
			}
			if (name.startsWith("set") && null != args && 1 == args.length) {
				data.put(key(name.substring(3)), args[0]);
				return null;
			}
			Object value = data.get(key(name.substring(name.startsWith("is") ? 2 : 3)));
			Class<?> returnType = method.getReturnType();
			if (null == value) {
				return returnType.isPrimitive() ? Castors.me().castTo(boolean.class == returnType ? false : 0, returnType) : null;
			}
			if (Time.class == returnType && value instanceof Date && !(value instanceof Time)) {
				return new Time(((Date) value).getTime());
			}
			return Castors.me().castTo(value, returnType);
		}
	}
}
