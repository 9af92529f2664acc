/*
 * A dialog preference holding an int between minValue and maxValue, which are read from XML
 * attributes and default to 0 and 100. The SeekBar only works from 0 to max minus min, so every
 * conversion adds or subtracts minValue. value always equals the persisted int. It changes only
 * when the dialog closes with the positive button and the change listener accepts the new number.
 */
package com.brarevik.genesisdroid;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calvivia.segashb.R;

/**
 * An int setting from minValue to maxValue, chosen on a slider in a dialog.
 */
public class SeekBarPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener
{
	private final int minValue;
	private final int maxValue;
	private int value;
	private SeekBar seekBar;
	private TextView currentValue;

	public SeekBarPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.com_brarevik_genesisdroid_SeekBarPreference);
		minValue = a.getInt(R.styleable.com_brarevik_genesisdroid_SeekBarPreference_minValue, 0);
		maxValue = a.getInt(R.styleable.com_brarevik_genesisdroid_SeekBarPreference_maxValue, 100);
		a.recycle();
		setDialogLayoutResource(R.layout.dialog_slider);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index)
	{
		// Without a default in XML, the starting value is minValue.
		return a.getInt(index, minValue);
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue)
	{
		// Writing back right away means the setting is stored even before the dialog has ever been
		// opened.
		value = restorePersistedValue ? getPersistedInt(minValue) : (Integer) defaultValue;
		persistInt(value);
	}

	@Override
	protected void onBindDialogView(View view)
	{
		super.onBindDialogView(view);
		((TextView) view.findViewById(R.id.min_value)).setText(String.valueOf(minValue));
		((TextView) view.findViewById(R.id.max_value)).setText(String.valueOf(maxValue));
		currentValue = (TextView) view.findViewById(R.id.current_value);
		currentValue.setText(String.valueOf(value));
		seekBar = (SeekBar) view.findViewById(R.id.seek_bar);
		// With a minimum of 1 and a maximum of 5, the bar runs from 0 to 4, and a value of 3 sits
		// at progress 2.
		seekBar.setMax(maxValue - minValue);
		seekBar.setProgress(value - minValue);
		seekBar.setOnSeekBarChangeListener(this);
	}

	public void onProgressChanged(SeekBar bar, int progress, boolean fromUser)
	{
		// Only the label follows the slider. value stays unchanged until the dialog closes.
		currentValue.setText(String.valueOf(progress + minValue));
	}

	public void onStartTrackingTouch(SeekBar bar)
	{
	}

	public void onStopTrackingTouch(SeekBar bar)
	{
	}

	@Override
	protected void onDialogClosed(boolean positiveResult)
	{
		// Reads seekBar, so onBindDialogView must have run before this.
		int newValue = seekBar.getProgress() + minValue;
		if (positiveResult && callChangeListener(newValue))
		{
			value = newValue;
			persistInt(value);
		}
	}
}
