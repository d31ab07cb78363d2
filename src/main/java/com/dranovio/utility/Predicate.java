package com.dranovio.utility;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A filter over an entity's public fields, written as space separated terms that must all hold,
 * e.g. "hidden=0 mine=1", "uid!=null" or "mapName =\"Hall A\"". A value may be quoted; the bare
 * value null stands for a null field. Booleans compare as 1/0 (or true/false), numbers by value,
 * dates by their time in milliseconds, anything else by its string form.
 */
public class Predicate {

	private static final Pattern TERM = Pattern.compile("(\\w+)\\s*(!=|=)\\s*(?:\"([^\"]*)\"|(\\S+))");

	private final List<Term> terms = new ArrayList<Term>();

	/**
	 * Fields are looked up on each matched object's own class, not on type: callers also match
	 * sibling classes (SessionNote objects with SpeakerNote.class).
	 */
	public Predicate(String predicate, Class<?> type) {
		Matcher matcher = TERM.matcher(predicate);
		while (matcher.find()) {
			Term term = new Term();
			term.field = matcher.group(1);
			term.negated = matcher.group(2).equals("!=");
			term.quoted = matcher.group(3) != null;
			term.value = term.quoted ? matcher.group(3) : matcher.group(4);
			terms.add(term);
		}
	}

	/**
	 * True when every term holds for the object. A term on a field the object's class does not
	 * have does not constrain it (notes and ratings are matched with "dirty=1 showCode=..." but
	 * have no show code).
	 */
	public boolean matches(Object object) {
		if (object == null) {
			return false;
		}
		for (Term term : terms) {
			Object fieldValue;
			try {
				Field field = object.getClass().getField(term.field);
				fieldValue = field.get(object);
			} catch (NoSuchFieldException e) {
				continue;
			} catch (IllegalAccessException e) {
				return false;
			}
			if (term.matches(fieldValue) == term.negated) {
				return false;
			}
		}
		return true;
	}

	private static class Term {
		String field;
		String value;
		boolean negated;
		boolean quoted;

		boolean matches(Object fieldValue) {
			if (!quoted && value.equals("null")) {
				return fieldValue == null;
			}
			if (fieldValue == null) {
				return false;
			}
			if (fieldValue instanceof Boolean) {
				boolean expected = value.equals("1") || value.equalsIgnoreCase("true");
				return (Boolean) fieldValue == expected;
			}
			if (fieldValue instanceof Date) {
				fieldValue = ((Date) fieldValue).getTime();
			}
			if (fieldValue instanceof Number) {
				try {
					return ((Number) fieldValue).doubleValue() == Double.parseDouble(value);
				} catch (NumberFormatException e) {
					return false;
				}
			}
			return fieldValue.toString().equals(value);
		}
	}
}
