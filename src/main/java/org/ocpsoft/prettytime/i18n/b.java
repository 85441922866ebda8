/*
 * Formats the "just now" unit for Russian output. format picks a fixed phrase from the duration's
 * direction, and decorate returns the text unchanged, so the phrase from format is also the final
 * output. The unrounded variants simply delegate to the rounded ones.
 */
package org.ocpsoft.prettytime.i18n;

class b implements org.ocpsoft.prettytime.TimeFormat {
	final Resources_ru resources;

	b(final Resources_ru resources_ru) {
		resources = resources_ru;
	}

	private String formatJustNow(final org.ocpsoft.prettytime.Duration moment) {
		if (moment.isInFuture()) {
			return "сейчас";
		}
		if (moment.isInPast()) {
			return "только что";
		}
		// A duration that is neither in the future nor in the past gets null here, and decorate
		// then passes that null through.
		return null;
	}

	@Override
	public String format(final org.ocpsoft.prettytime.Duration moment) {
		return formatJustNow(moment);
	}

	@Override
	public String decorate(final org.ocpsoft.prettytime.Duration moment,
			final String text) {
		return text;
	}

	@Override
	public String formatUnrounded(final org.ocpsoft.prettytime.Duration moment) {
		return format(moment);
	}

	@Override
	public String decorateUnrounded(final org.ocpsoft.prettytime.Duration moment,
			final String text) {
		return decorate(moment, text);
	}
}
