/*
 * Encodes and decodes values by reflection, mapping Java types to Thrift wire types through
 * typeOf. write and read recurse through lists, maps and structs. They take element types from
 * generic type arguments and struct members from @Index fields sorted by index. writeStruct and
 * readStruct are the shared struct framing, which ThriftClientFactory also uses directly for call
 * arguments and results. A struct is read by building a no-argument instance and setting the
 * fields found on the wire.
 */
package com.melrelix.livesdk.commons.thrift;

import com.nq.thriftcommon.annotaion.Index;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TMap;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Thrift's read and write for the com.nq.interfaces types: a struct's fields are its fields with an
 * {@link Index}, the index being the thrift field id. Also writes and reads a call's arguments and
 * result as the structs that thrift makes of them.
 */
public class ThriftCodec {

	/**
	 * Maps a declared type to its wire type, and treats anything unrecognised, including arrays
	 * and sets, as STRUCT. For example, List<String> gives LIST and Integer gives I32.
	 */
	public static byte typeOf(Type type) {
		Class<?> c = rawClass(type);
		if (c == boolean.class || c == Boolean.class) return TType.BOOL;
		if (c == byte.class || c == Byte.class) return TType.BYTE;
		if (c == short.class || c == Short.class) return TType.I16;
		if (c == int.class || c == Integer.class) return TType.I32;
		if (c == long.class || c == Long.class) return TType.I64;
		if (c == double.class || c == Double.class) return TType.DOUBLE;
		if (c == String.class) return TType.STRING;
		// Checked by assignability, so declarations of ArrayList or HashMap count too.
		if (List.class.isAssignableFrom(c)) return TType.LIST;
		if (Map.class.isAssignableFrom(c)) return TType.MAP;
		return TType.STRUCT;
	}

	/**
	 * Drops generic arguments, so List<String> becomes List. A wildcard or type variable fails
	 * this cast.
	 */
	private static Class<?> rawClass(Type type) {
		return (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type);
	}

	/**
	 * Works only on a parameterized type; a raw List or Map declaration fails here with
	 * ClassCastException.
	 */
	private static Type argument(Type type, int i) {
		return ((ParameterizedType) type).getActualTypeArguments()[i];
	}

	public static void write(TProtocol out, Type type, Object value) throws TException {
		switch (typeOf(type)) {
		// Values arrive boxed and are unboxed by cast, so elements inside lists and maps must not
		// be null; writeStruct filters out nulls only at field level.
		case TType.BOOL: out.writeBool((Boolean) value); break;
		case TType.BYTE: out.writeByte((Byte) value); break;
		case TType.I16: out.writeI16((Short) value); break;
		case TType.I32: out.writeI32((Integer) value); break;
		case TType.I64: out.writeI64((Long) value); break;
		case TType.DOUBLE: out.writeDouble((Double) value); break;
		case TType.STRING: out.writeString((String) value); break;
		case TType.LIST: {
			List<?> list = (List<?>) value;
			Type element = argument(type, 0);
			// The list header carries the element wire type and the count before the items: a
			// List<Integer> of 3 items writes I32, then 3, then three ints.
			out.writeListBegin(new TList(typeOf(element), list.size()));
			for (Object item : list) {
				write(out, element, item);
			}
			out.writeListEnd();
			break;
		}
		case TType.MAP: {
			Map<?, ?> map = (Map<?, ?>) value;
			Type key = argument(type, 0);
			Type val = argument(type, 1);
			out.writeMapBegin(new TMap(typeOf(key), typeOf(val), map.size()));
			// Entries are written in the map's iteration order, each key followed by its value.
			for (Map.Entry<?, ?> entry : map.entrySet()) {
				write(out, key, entry.getKey());
				write(out, val, entry.getValue());
			}
			out.writeMapEnd();
			break;
		}
		default: {
			// Any other type is written as a struct of its @Index fields, using the value's
			// runtime class rather than the declared type.
			List<Field> fields = indexedFields(value.getClass());
			Type[] types = new Type[fields.size()];
			Object[] values = new Object[fields.size()];
			short[] ids = new short[fields.size()];
			try {
				for (int i = 0; i < types.length; i++) {
					Field f = fields.get(i);
					types[i] = f.getGenericType();
					values[i] = f.get(value);
					// The field id is the @Index value cast to short, so @Index(3) becomes field
					// id 3.
					ids[i] = (short) f.getAnnotation(Index.class).value();
				}
			} catch (IllegalAccessException e) {
				throw new TException(e);
			}
			// The struct name is the simple class name. TBinaryProtocol sends no struct names, so
			// only field ids and types matter on the wire.
			writeStruct(out, value.getClass().getSimpleName(), ids, types, values);
		}
		}
	}

	/**
	 * Writes a struct of the given fields; a null value is left out.
	 */
	public static void writeStruct(TProtocol out, String name, short[] ids, Type[] types, Object[] values)
			throws TException {
		out.writeStructBegin(new TStruct(name));
		for (int i = 0; i < ids.length; i++) {
			// Null values are left out entirely, so the reader sees those fields as missing.
			if (values[i] != null) {
				// The binary protocol transmits only the field's type and id, and these are what
				// readStruct matches on; the f-plus-id name never leaves this side.
				out.writeFieldBegin(new TField("f" + ids[i], typeOf(types[i]), ids[i]));
				write(out, types[i], values[i]);
				out.writeFieldEnd();
			}
		}
		// The STOP marker ends the field list, and readStruct loops until it sees one.
		out.writeFieldStop();
		out.writeStructEnd();
	}

	/**
	 * Reads a struct whose field id i has the type types.get(i); fields of other ids or types are
	 * skipped. Answers the values by id.
	 */
	public static Map<Short, Object> readStruct(TProtocol in, Map<Short, Type> types) throws TException {
		Map<Short, Object> values = new HashMap<Short, Object>();
		in.readStructBegin();
		while (true) {
			TField field = in.readFieldBegin();
			// A STOP field ends the struct, and its id carries no meaning.
			if (field.type == TType.STOP) {
				break;
			}
			Type type = types.get(field.id);
			// A field is decoded only when its id is expected and its wire type matches. For
			// example, id 0 declared as String but sent as I32 is skipped and stays absent.
			if (type != null && typeOf(type) == field.type) {
				values.put(field.id, read(in, type));
			} else {
				// Skipping consumes the unknown data, so the stream stays aligned for the next
				// field.
				TProtocolUtil.skip(in, field.type);
			}
			in.readFieldEnd();
		}
		in.readStructEnd();
		return values;
	}

	public static Object read(TProtocol in, Type type) throws TException {
		switch (typeOf(type)) {
		case TType.BOOL: return in.readBool();
		case TType.BYTE: return in.readByte();
		case TType.I16: return in.readI16();
		case TType.I32: return in.readI32();
		case TType.I64: return in.readI64();
		case TType.DOUBLE: return in.readDouble();
		case TType.STRING: return in.readString();
		case TType.LIST: {
			TList header = in.readListBegin();
			// Presized from the count in the header.
			List<Object> list = new ArrayList<Object>(header.size);
			for (int i = 0; i < header.size; i++) {
				// Elements are decoded by the declared element type, not by the type in the
				// header.
				list.add(read(in, argument(type, 0)));
			}
			in.readListEnd();
			return list;
		}
		case TType.MAP: {
			TMap header = in.readMapBegin();
			// Keys and values are decoded with the declared generic types, and a repeated key
			// keeps its last value.
			Map<Object, Object> map = new HashMap<Object, Object>();
			for (int i = 0; i < header.size; i++) {
				Object key = read(in, argument(type, 0));
				map.put(key, read(in, argument(type, 1)));
			}
			in.readMapEnd();
			return map;
		}
		default: {
			Class<?> c = rawClass(type);
			List<Field> fields = indexedFields(c);
			Map<Short, Type> types = new HashMap<Short, Type>();
			for (Field f : fields) {
				// Builds the table of ids and types that readStruct filters on, from the target
				// class's @Index fields.
				types.put((short) f.getAnnotation(Index.class).value(), f.getGenericType());
			}
			Map<Short, Object> values = readStruct(in, types);
			try {
				// The class needs an accessible no-argument constructor; a failure to build the
				// object or set its fields becomes a TException.
				Object struct = c.getDeclaredConstructor().newInstance();
				for (Field f : fields) {
					Object value = values.get((short) f.getAnnotation(Index.class).value());
					// Fields absent from the wire keep whatever value the constructor gave them.
					if (value != null) {
						f.set(struct, value);
					}
				}
				return struct;
			} catch (ReflectiveOperationException e) {
				throw new TException(e);
			}
		}
		}
	}

	/**
	 * Only the class's own declared fields count, so inherited fields are neither written nor
	 * read.
	 */
	private static List<Field> indexedFields(Class<?> c) {
		List<Field> fields = new ArrayList<Field>();
		for (Field f : c.getDeclaredFields()) {
			if (f.isAnnotationPresent(Index.class) && !Modifier.isStatic(f.getModifiers())) {
				// Made accessible so that private fields can be read and set.
				f.setAccessible(true);
				fields.add(f);
			}
		}
		// Sorting by index makes fields go out in ascending id order, whatever their declaration
		// order.
		fields.sort(Comparator.comparingInt(f -> f.getAnnotation(Index.class).value()));
		return fields;
	}
}
