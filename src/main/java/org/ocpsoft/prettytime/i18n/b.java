package org.ocpsoft.prettytime.i18n;

class b implements org.ocpsoft.prettytime.d {
	final Resources_ru a;

	b(final Resources_ru resources_ru) {
		a = resources_ru;
	}

	/**
	 * Returns null when the moment is neither of the two special cases, so the caller falls back
	 * to its normal formatting.
	 */
	private String b(final org.ocpsoft.prettytime.a_2 moment) {
		if (moment.d()) {
			return "сейчас";
		}
		if (moment.c()) {
			return "только что";
		}
		return null;
	}

	@Override
	public String a(final org.ocpsoft.prettytime.a_2 moment) {
		return b(moment);
	}

	@Override
	public String a(final org.ocpsoft.prettytime.a_2 moment,
			final String text) {
		// The text passes through unchanged for Russian.
		return text;
	}
}
