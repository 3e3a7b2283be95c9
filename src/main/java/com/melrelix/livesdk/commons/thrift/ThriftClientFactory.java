/*
 * Builds a TLauncherService.Iface as a dynamic proxy: every interface method becomes one
 * synchronous Thrift CALL over the given protocol, encoded by ThriftCodec. The proxy numbers calls
 * with its own counter and checks each reply against it. Application exceptions, sequence
 * mismatches and missing results surface as TApplicationException. The service's declared
 * TLauncherException passes through with the connection left open, while any other TException
 * closes the transport.
 */
package com.melrelix.livesdk.commons.thrift;

import com.nq.interfaces.launcher.TLauncherException;
import com.nq.interfaces.launcher.TLauncherService;

import org.apache.thrift.TApplicationException;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TMessageType;
import org.apache.thrift.protocol.TProtocol;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * Makes the client of the launcher service on a protocol: each call sends the method's name and
 * its arguments (field id = position from 1) and reads its result (field 0) or its
 * TLauncherException (field 1).
 */
public class ThriftClientFactory {

	public static TLauncherService.Iface getLauncherClient(final TProtocol protocol) {
		InvocationHandler handler = new InvocationHandler() {
			// Counts calls for this proxy only, unsynchronized like the protocol it writes to, so
			// a client serves one thread at a time. The first call sends 1.
			private int seqid;

			@Override
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
				// Object methods such as toString and hashCode run on the handler itself and never
				// go over the wire.
				if (method.getDeclaringClass() == Object.class) {
					return method.invoke(this, args);
				}
				try {
					// The proxy passes a null args array for a no-argument method; it is replaced
					// by an empty one.
					return call(protocol, method, args == null ? new Object[0] : args, ++seqid);
				} catch (TLauncherException e) {
					// The reply was read completely before this exception was thrown, so the
					// transport stays open.
					throw e;
				} catch (TException e) {
					// the connection's state is unknown after a failed exchange: it is not reused
					protocol.getTransport().close();
					throw e;
				}
			}
		};
		return (TLauncherService.Iface) Proxy.newProxyInstance(TLauncherService.Iface.class.getClassLoader(),
				new Class<?>[] { TLauncherService.Iface.class }, handler);
	}

	private static Object call(TProtocol protocol, Method method, Object[] args, int seqid) throws TException {
		// Arguments are numbered by position: for f(a, b) the ids are 1 and 2, inside a struct
		// named f_args.
		Type[] types = method.getGenericParameterTypes();
		short[] ids = new short[types.length];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = (short) (i + 1);
		}
		protocol.writeMessageBegin(new TMessage(method.getName(), TMessageType.CALL, seqid));
		ThriftCodec.writeStruct(protocol, method.getName() + "_args", ids, types, args);
		protocol.writeMessageEnd();
		// Flushing sends the whole call before this side waits for the reply.
		protocol.getTransport().flush();

		TMessage msg = protocol.readMessageBegin();
		// A server-side failure arrives as an EXCEPTION message carrying a TApplicationException,
		// which is read off and rethrown.
		if (msg.type == TMessageType.EXCEPTION) {
			TApplicationException x = new TApplicationException();
			x.read(protocol);
			protocol.readMessageEnd();
			throw x;
		}
		// A reply with another sequence id is rejected before its body is read, and because its
		// body stays unread the handler closes the transport.
		if (msg.seqid != seqid) {
			throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, method.getName());
		}
		Map<Short, Type> resultTypes = new HashMap<Short, Type>();
		// The result struct has id 0 for the return value, absent for void methods, and id 1 for a
		// TLauncherException; readStruct skips any other ids.
		boolean isVoid = method.getReturnType() == void.class;
		if (!isVoid) {
			resultTypes.put((short) 0, method.getGenericReturnType());
		}
		resultTypes.put((short) 1, TLauncherException.class);
		Map<Short, Object> result = ThriftCodec.readStruct(protocol, resultTypes);
		protocol.readMessageEnd();
		// A declared exception takes precedence over any result.
		if (result.get((short) 1) != null) {
			throw (TLauncherException) result.get((short) 1);
		}
		if (isVoid) {
			return null;
		}
		// A non-void method with no field 0 has no value to return, so it fails with
		// MISSING_RESULT.
		if (result.get((short) 0) == null) {
			throw new TApplicationException(TApplicationException.MISSING_RESULT, method.getName());
		}
		return result.get((short) 0);
	}
}
