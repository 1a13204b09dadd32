/*
 * A two-button confirmation dialog. newInstance packs the title, body, color choice and callback
 * into the fragment arguments, and onCreate reads them back into fields. onCreateView then
 * inflates one of two layouts and wires both buttons to one click listener. OK reports true and
 * Cancel reports false to the callback, and either way the dialog is dismissed. The callback
 * travels in the Bundle as a Serializable, which is why its interface extends Serializable.
 */
package com.zalrilio.compartemesaave.base;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.zalrilio.compartemesaave.R;

@SuppressLint("ValidFragment")
public class BaseDialogFragment extends DialogFragment {

	/**
	 * Keys
	 */
	private static final String KEY_TITLE  						= "title";
	private static final String KEY_BODY   						= "body";
	private static final String KEY_COLOR  						= "color";
	private static final String KEY_ONLISTENERDIALOGFRAGMENT 	= "onListenerDialogFragment";
	
	/**
	 * Config
	 */
	private String mTitle;
	private String mBody;
	private int	   mColor; //0-Default || 1-Green
	private OnListenerDialogFragment mOnListenerDialogFragment;
	
	private TextView dialog_fragment_title;
	private TextView dialog_fragment_body;
	private TextView dialog_fragment_ok;
	private TextView dialog_fragment_cancel;

	/**
	 * Static instance
	 * @param title
	 * @param body
	 * @param color
	 * @param onListenerDialogFragment
	 * @return
	 */
	public static BaseDialogFragment newInstance(String title, String body, int color, OnListenerDialogFragment onListenerDialogFragment){
		
		BaseDialogFragment f = new BaseDialogFragment();
		
		// Supply input as an argument.
		Bundle args = new Bundle();
		args.putString(KEY_TITLE, title);
		args.putString(KEY_BODY, body);
		args.putInt(KEY_COLOR, color);
		// The click handler calls this listener without checking it, so callers must pass a
		// non-null listener whose state is serializable.
		args.putSerializable(KEY_ONLISTENERDIALOGFRAGMENT, onListenerDialogFragment);
		f.setArguments(args);

		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//Get arguments
		Bundle b = getArguments();
		// getArguments is read without a null check, so the fragment has to be created through
		// newInstance.
		mTitle = b.getString(KEY_TITLE);
		mBody  = b.getString(KEY_BODY);
		// getInt gives 0 when the key is absent, which selects the default layout.
		mColor = b.getInt(KEY_COLOR);
		mOnListenerDialogFragment = (OnListenerDialogFragment) b.getSerializable(KEY_ONLISTENERDIALOGFRAGMENT);
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		
		View v;
		
		// Only 1 picks the green layout; any other value, for example 0 or 2, falls back to the
		// standard dialog_fragment layout.
		if( mColor == 1 ){
			v = inflater.inflate(R.layout.dialog_fragment_green, container, false);
		}else{
			v = inflater.inflate(R.layout.dialog_fragment, container, false);
		}
		
		//Views
		configViews(v);
		
        return v;
    }
	
	
	/**
	 * Prepared views
	 * @param v
	 */
	private void configViews(View v) {
		
		//Remove dialog title
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		//Get Views references
		dialog_fragment_title		= (TextView) v.findViewById(R.id.dialog_fragment_title);
		dialog_fragment_body 		= (TextView) v.findViewById(R.id.dialog_fragment_body);
		dialog_fragment_ok	 		= (TextView) v.findViewById(R.id.dialog_fragment_ok);
		dialog_fragment_cancel		= (TextView) v.findViewById(R.id.dialog_fragment_cancel);
		
		//Configure views
		dialog_fragment_title.setText(mTitle);
		dialog_fragment_body.setText(mBody);
		
		//Config Listeners
		dialog_fragment_ok.setOnClickListener(onClickListener);
		dialog_fragment_cancel.setOnClickListener(onClickListener);
		
	}
	

	/**
	 * OnClick listener
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// Both buttons share this listener, so the view id decides the result; an unknown id
			// reports nothing, but the dialog is still dismissed.
			switch(v.getId()){
			
				case R.id.dialog_fragment_cancel:
					
					mOnListenerDialogFragment.onDialogFragmentResult(false);
				
					break;
					
				case R.id.dialog_fragment_ok:
					
					mOnListenerDialogFragment.onDialogFragmentResult(true);
					
					break;
					
				default:
					break;
			}
			
			getDialog().dismiss();
		}
	};
}
