package com.galvera.Galvera.communication;

import org.json.JSONObject;

/**
 * Scripts that help a page's inputs in the Galvera web views.
 */
public final class GalveraWebViewInputExtensions {

	/**
	 * Web views of API 18 and older have no date picker: date inputs become text inputs that show
	 * the format to type.
	 */
	public static final String DATE_PICKER_JS_SNIPPET = "(function () { var inputs = document.querySelectorAll('input[type=date]');"
			+ " for (var i = 0; i < inputs.length; i++) { inputs[i].type = 'text'; inputs[i].placeholder = 'YYYY-MM-DD'; } })();";

	/**
	 * On a small screen the keyboard hides most of the page: while a text field has the focus, a
	 * button with the given text stays at the top and takes the focus away, closing the keyboard.
	 */
	public static String textInputJsSnippet(String doneButtonText) {
		// JSONObject.quote makes the text a quoted, escaped script string.
		// window.galveraDoneButton makes a second run do nothing, so a page gets one button.
		// preventDefault on mousedown keeps the focus on the field until blur closes the keyboard.
		return "(function () { if (window.galveraDoneButton) { return; } var b = document.createElement('button');"
				+ " b.textContent = " + JSONObject.quote(doneButtonText) + "; b.style.cssText = 'position:fixed;top:0;right:0;z-index:9999;display:none';"
				+ " b.onmousedown = function (e) { e.preventDefault(); if (document.activeElement) { document.activeElement.blur(); } };"
				+ " document.addEventListener('focusin', function (e) { var t = e.target.tagName;"
				+ " b.style.display = (t == 'INPUT' || t == 'TEXTAREA') ? 'block' : 'none'; });"
				+ " document.addEventListener('focusout', function () { b.style.display = 'none'; });"
				+ " document.body.appendChild(b); window.galveraDoneButton = b; })();";
	}
}
