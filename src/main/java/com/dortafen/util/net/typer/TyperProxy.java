/*
 * Implements a Java dynamic proxy that turns calls on an annotated interface into HTTP requests.
 * bind creates the proxy with this object as handler, so every interface call reaches invoke, and
 * methods carrying @Request are passed on to doHttp. doHttp builds an HttpRequestModel from the
 * method annotation and the parameter annotations. It then lets the optional ParamHandlerCallback
 * rewrite the model and hands it, with any @Result callback argument, to NetUtil.doRequest.
 */
package com.dortafen.util.net.typer;

import com.dortafen.util.net.NetUtil;
import com.dortafen.util.net.model.HttpRequestModel;
import com.dortafen.util.net.typer.callback.ParamHandlerCallback;
import com.dortafen.util.net.typer.tag.NoSignParam;
import com.dortafen.util.net.typer.tag.Request;
import com.dortafen.util.net.typer.tag.Result;
import com.dortafen.util.net.typer.tag.SignParam;
import com.dortafen.util.net.typer.tag.UrlParam;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * 动态代理类
 */

public class TyperProxy<T> implements InvocationHandler {
    private Class<T> apiInterface;
    private List<Method> methods = new ArrayList<>();
    private ParamHandlerCallback translator = null;

    public TyperProxy(ParamHandlerCallback translator) {
        this.translator = translator;
    }

    public Class<T> getApiInterface() {
        return apiInterface;
    }

    public void setApiInterface(Class<T> apiInterface) {
        this.apiInterface = apiInterface;
    }

    public List<Method> getMethods() {
        return methods;
    }

    public void setMethods(List<Method> methods) {
        this.methods = methods;
    }

    /**
     * 必须调用该方法，绑定代理类
     *
     * @param api 自定义的接口API
     * @return 返回新的接口
     */
    public T bind(Class<T> api) {
        this.apiInterface = api;
        // The proxy implements only the given interface and sends every call on it to invoke.
        return (T) Proxy.newProxyInstance(api.getClassLoader(), new Class[]{this.apiInterface}, this);
    }


    /**
     * 代理方法，在这里面发送网络请求
     * {@inheritDoc}
     */

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        System.out.println("代理方法:" + method.getName());
        //方法注解
        if (method.isAnnotationPresent(Request.class)) {
            Request tag = method.getAnnotation(Request.class);
            System.out.println("方法tag:" + tag.value());
            doHttp(tag, method, args);
        }


        return null;
    }

    /**
     * 网络请求
     */
    private Object doHttp(Request tag, Method method, Object[] params) {
        HttpRequestModel requestModel = new HttpRequestModel();
        // Request.url is only the starting address; a @UrlParam argument read below overrides it,
        // and with several such parameters the last one wins.
        requestModel.setUrl(tag.url());
        requestModel.setRequestType(tag.value());
        NetUtil.HttpCallback callback = null;
        //获取参数注解
        Annotation[][] pas = method.getParameterAnnotations();
        // pas[i] holds the annotations of parameter i, matching params[i]; each annotation is
        // handled in turn, so one parameter can feed several slots.
        for (int i = 0; i < pas.length; i++) {
            //每个参数所拥有的注解
            Annotation[] as = pas[i];
            for (Annotation a : as) {
                if (a instanceof UrlParam) {//请求地址参数
                    // Uses the argument's toString, so a null argument here throws
                    // NullPointerException.
                    requestModel.setUrl(params[i].toString());
                } else if (a instanceof SignParam) {//需要签名的参数
                    SignParam ap = (SignParam) a;
                    requestModel.getSignParams().put(ap.value(), params[i]);
                } else if (a instanceof NoSignParam) {//不需要签名的参数
                    NoSignParam ap = (NoSignParam) a;
                    requestModel.getNoSignParams().put(ap.value(), params[i]);
                } else if (a instanceof Result) {//结果回调参数
                    try {
                        // If the argument is not a NetUtil.HttpCallback the cast throws, the
                        // exception is ignored and callback keeps its earlier value.
                        callback = (NetUtil.HttpCallback) params[i];
                    } catch (Exception ex) {
                    }
                }
            }
        }
        if (translator != null) {
            // Runs after every argument has been collected, and the model it returns replaces the
            // built one, so it can change any field set above.
            requestModel = translator.beforeRequest(tag, requestModel);
        }
        NetUtil.doRequest(requestModel, callback);
        return null;
    }

    private Object doElse() {
        return null;
    }
}
