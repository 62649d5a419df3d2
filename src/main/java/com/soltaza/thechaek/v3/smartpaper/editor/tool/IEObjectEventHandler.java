package com.soltaza.thechaek.v3.smartpaper.editor.tool;

/**
 * Callbacks an IEObject sends to its owner for text input, deletion, menu and property requests.
 */
public interface IEObjectEventHandler {
	// for text input
	public void ShowTextInput(IEObject ieObj);
	// for delete object
	public void PleaseDeleteME(IEObject ieObj);
	// for menu clicked
	public void OnMenuClicked(IEObject ieObj);
	// for show property
	public void OnShowProperty(IEObject ieObj);
	// for add object
	public void AddObject(IEObject ieObj);
}
