/*
 * Runs the JSON-RPC 2.0 request cycle shared by the wire formats. service() decodes bytes through
 * the subclass's deserialize, parse() checks the envelope and builds invocation attributes,
 * invoke() picks a method and runs it through the Spring RemoteInvocationExecutor, and make_res()
 * builds the reply and sets the HTTP status. Results go back into the same RpcRequest, and the
 * static Gson and ExceptionHandler are shared by every subclass.
 */
package com.baidu.bjf.remoting.mcpack.server;

import com.baidu.bjf.remoting.mcpack.utils.AuthenticateUtils;
import com.baidu.rpc.exception.ExceptionHandler;
import com.baidu.rpc.exception.InternalErrorException;
import com.baidu.rpc.exception.InvalidParamException;
import com.baidu.rpc.exception.InvalidRequestException;
import com.baidu.rpc.exception.JsonRpcException;
import com.baidu.rpc.exception.MethodNotFoundException;
import com.baidu.rpc.exception.ParseErrorException;
import com.baidu.rpc.exception.ServerErrorException;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.remoting.support.RemoteInvocation;
import org.springframework.remoting.support.RemoteInvocationExecutor;

public abstract class JsonRpcHandlerBase implements RpcHandler {

	protected final Log log = LogFactory.getLog(getClass());

	/**
	 * Writes nulls, leaves HTML characters unescaped and accepts NaN and Infinity, for both
	 * arguments and results.
	 */
	static final Gson gson = new GsonBuilder().serializeNulls()
			.disableHtmlEscaping().serializeSpecialFloatingPointValues()
			.create();

	static final ExceptionHandler exp = new ExceptionHandler();

	/**
	 * Returns a mutable map because unWrapHeaderAuthMsg adds to it; an extraParams that is not an
	 * object throws, and parse reports that as an invalid request.
	 */
	private Map<String, String> toMap(JsonElement extraParams) {
		if (extraParams == null) {
			return new HashMap<String, String>();
		} else {
			JsonObject json = extraParams.getAsJsonObject();
			Set<java.util.Map.Entry<String, JsonElement>> sets = json.entrySet();
			Map<String, String> ret = new HashMap<String, String>(sets.size());
			for (java.util.Map.Entry<String, JsonElement> entry : sets) {
				ret.put(entry.getKey(), entry.getValue().getAsString());
			}
			return ret;
		}
	}

	protected JsonElement invoke(Class<?> objClass, Object obj,
			String methodname, JsonArray args,
			RemoteInvocationExecutor remoteInvocationExecutor,
			Map<String, String> eParams) throws JsonRpcException {

		// beginTransaction, commit and rollback become zero-argument calls that ignore params only
		// when attributes exist; every other case, including those names with no attributes, uses
		// the reflective lookup.
		if ((!("beginTransaction".equals(methodname)
				|| "commit".equals(methodname) || "rollback".equals(methodname)) || (eParams
				.isEmpty()))) {
			// The first public method matching both name and parameter count is used, so
			// same-count overloads are decided by getMethods order.
			for (Method ms : objClass.getMethods()) {
				// XXX 考虑是否要重载...
				if (ms.getName().equals(methodname)) {
					Type[] argtype = ms.getGenericParameterTypes();
					if (argtype.length != args.size()) {
						continue;
					}
					Object[] arg_obj = new Object[args.size()];
					Iterator<JsonElement> e = args.iterator();
					for (int i = 0; i < args.size(); i++) {
						arg_obj[i] = gson.fromJson(e.next(), argtype[i]);
					}
					RemoteInvocation ri = new RemoteInvocation(methodname,
							ms.getParameterTypes(), arg_obj);
					ri.setAttributes(eParams);
					Object res = doInvoke(remoteInvocationExecutor, ri, obj);

					// A null result also becomes JsonNull through toJsonTree, so make_res never
					// gets a Java null on success.
					if (res == void.class) {
						return JsonNull.INSTANCE;
					}
					return gson.toJsonTree(res);
				}
			}
		} else {
			// TODO 用简单的方式modify beginTransaction 等方法的调用.
			RemoteInvocation ri = new RemoteInvocation(methodname,
					new Class<?>[0], new Object[0]);
			ri.setAttributes(eParams);
			Object res = doInvoke(remoteInvocationExecutor, ri, obj);
			if (res == void.class) {
				return JsonNull.INSTANCE;
			}
			return gson.toJsonTree(res);
		}

		throw new MethodNotFoundException();
	}

	/**
	 * Bad arguments become invalid params, access failures invalid request, missing methods
	 * method-not-found; a service exception is rethrown if already a JsonRpcException, otherwise
	 * wrapped as a server error.
	 */
	private Object doInvoke(
			RemoteInvocationExecutor remoteInvocationExecutor,
			RemoteInvocation ri, Object target) throws JsonRpcException {
		try {
			Object res = remoteInvocationExecutor.invoke(ri, target);
			return res;
		} catch (IllegalArgumentException e) {
			throw new InvalidParamException(e);
		} catch (IllegalAccessException e) {
			throw new InvalidRequestException(e);
		} catch (InvocationTargetException e) {
			Throwable targetException = e.getTargetException();
			if (targetException instanceof JsonRpcException) {
				throw (JsonRpcException) targetException;
			} else {
				throw new ServerErrorException(targetException);
			}
		} catch (NoSuchMethodException e) {
			throw new MethodNotFoundException(e);
		}
	}

	protected abstract JsonElement deserialize(String encoding, byte[] req)
			throws ParseErrorException;

	protected abstract byte[] serialize(String encoding, JsonElement res)
			throws ParseErrorException;

	/**
	 * A parse failure still yields an error reply, but a failure inside serialize propagates to
	 * the caller.
	 */
	public void service(RpcRequest parameterObject) throws JsonRpcException {
		JsonElement jreq;
		try {
			jreq = deserialize(parameterObject.encoding,
					parameterObject.request);
		} catch (ParseErrorException e) {
			parameterObject.response = serialize(parameterObject.encoding,
					make_res(parameterObject, null, e, null));
			return;
		}
		JsonElement res = parse(parameterObject, jreq);
		parameterObject.response = serialize(parameterObject.encoding, res);
	}

	protected JsonElement parse(RpcRequest parameterObject, JsonElement json) {
		Class<?> objClass = parameterObject.service;
		Object obj = parameterObject.actor;
		try {
			JsonObject request = json.getAsJsonObject();
			// A non-object request, missing jsonrpc, method or params, or non-array params throws
			// unchecked, and the outer catch answers with invalid request (HTTP 400).
			if (!request.get("jsonrpc").getAsString().equals("2.0")) {
				throw new InvalidRequestException();
			}
			String method = request.get("method").getAsString();
			JsonArray params = request.get("params").getAsJsonArray();
			// If id is absent, make_res cannot match its success case, so even a successful call
			// is answered with an internal error.
			JsonElement id = request.get("id");
			JsonElement extraParams = null;
			// 可选的 extraParams 会作为调用属性传给 RemoteInvocation
			if (request.has("extraParams")) {
				extraParams = request.get("extraParams");
			}
			Map<String, String> eParams = toMap(extraParams);
			// Credentials are added after extraParams, so they overwrite any ssl_name or ssl_pwd
			// from the body and send transaction methods down the zero-argument path.
			eParams = unWrapHeaderAuthMsg(eParams, parameterObject.auth);
			try {
				JsonElement result = invoke(objClass, obj, method, params,
						parameterObject.invocationExecutor, eParams);
				return make_res(parameterObject, result, null, id);
			} catch (JsonRpcException e) {
				log.error(e.getMessage(), e);
				return make_res(parameterObject, null, e, null);
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return make_res(parameterObject, null, new InvalidRequestException(
					e.getMessage(), e), null);
		}
	}

	private Map<String, String> unWrapHeaderAuthMsg(
			Map<String, String> eParams, String auth) {
		if (auth == null || auth.trim().length() == 0) {
			return eParams;
		}
		// When decode returns null the attributes stay as they were; otherwise its first two
		// entries become ssl_name and ssl_pwd.
		String[] security = AuthenticateUtils.decode(auth);
		if (security != null) {
			eParams.put("ssl_name", security[0]);
			eParams.put("ssl_pwd", security[1]);
		}
		return eParams;
	}

	protected JsonElement make_res(RpcRequest parameterObject,
			JsonElement result, JsonRpcException error, JsonElement id) {
		// Accepts result with id, or error without id; any other mix becomes an internal error,
		// whose recursive call lands in the error branch and stops.
		if (result != null && error == null && id != null) {
			JsonObject res = new JsonObject();
			res.addProperty("jsonrpc", "2.0");
			res.add("result", result);
			res.add("id", id);
			return res;
		} else if (result == null && error != null && id == null) {
			JsonObject res = new JsonObject();
			res.addProperty("jsonrpc", "2.0");
			res.add("error", exp.serialize(error));
			res.add("id", new JsonNull());
			int code = error.errorCode();
			// 将 JSON-RPC 错误码映射为 HTTP 状态码
			if (code == -32600) {
				parameterObject.statusCode = 400;
			} else if (code == -32601) {
				parameterObject.statusCode = 404;
			} else {
				parameterObject.statusCode = 500;
			}
			return res;
		} else {
			return make_res(parameterObject, null, new InternalErrorException(),
					null);
		}
	}
}
