/*
 * Invocation handler that forwards every proxied call to the wrapped target, logging the start and
 * end of each call through LogUtil.
 */
package com.dortafen.util.log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class LogProxyHandler implements InvocationHandler {

	private Object target; //Handler中持有一个被代理对象，供Hook所用
	private String logTag = null;

	public LogProxyHandler(Object target, String TAG) {
		this.target = target;
		logTag = TAG;
		LogUtil.s(logTag, "开始代理回调:" + (target != null ? target.getClass().getName() : target));

	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args)
			throws Throwable {
		LogUtil.s(logTag, "回调开始");
		try {
			// Exceptions here, including InvocationTargetException wrapping the target's own, are
			// logged and swallowed, and the caller then receives null.
			Object resultObject = method.invoke(target, args);
			LogUtil.d(logTag, "回调结束:" + method.getName());
			return resultObject;
		} catch (Exception e) {
			LogUtil.s(logTag, "回调过程出现异常:" + e.getMessage());
			e.printStackTrace();
		}
		return null;
	}
}
