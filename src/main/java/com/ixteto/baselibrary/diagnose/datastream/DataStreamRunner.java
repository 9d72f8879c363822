/*
 * Simulated live data stream for the native UI. handleRequest shows a message box for about a
 * second, then registers twelve data stream items with their display ranges. It then loops, and
 * for most items it rewrites the settings, pushes a new value and calls Show. The values are local
 * counters that step once per pass. The loop stops only when the thread is interrupted during its
 * sleep.
 */
package com.ixteto.baselibrary.diagnose.datastream;

import com.ixteto.baselibrary.Presenter;
import com.ixteto.baselibrary.diagnose.jniinterface.DataStreamJniInterface;
import com.ixteto.baselibrary.diagnose.jniinterface.MessageBoxJniInterface;

public class DataStreamRunner extends Presenter<DataStreamRunner.Params, Presenter.Response> {

	private boolean running;

    @Override
    protected void handleRequest(Params params) {

    	// The sequence is Init, fill, Show, a one-second pause, then DismissMsgBox, so the box is
    	// visible for about a second before the stream appears. 1285 is passed through as is.
    	MessageBoxJniInterface.Init();
    	MessageBoxJniInterface.setMessageBoxData(
        		1285,
        		null,
        		null,
        		-1,
        		-1,
        		-1,
        		-1,
        		null);
		MessageBoxJniInterface.Show(0);
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
			// Restoring the interrupt flag means that, unless a call in between clears it, the
			// loop's first 1300 ms sleep throws at once. An interrupt here therefore gives a
			// single pass before the method returns.
			Thread.currentThread().interrupt();
		}

		MessageBoxJniInterface.DismissMsgBox();

    	// Items are added in order, and the indices 0 to 11 later passed to SetDataStreamInfoEx
    	// and UpdateDataStreamItemValue follow that order, so PID n is item n.
    	DataStreamJniInterface.Init();

    	DataStreamJniInterface.AddDataStreamItem(
    			"故障码数量",
				"PID" + 0,
				"2",
				"2",
				14,
				"",
				"",
				"0...127",
				"0...127");
    	DataStreamJniInterface.AddDataStreamItem(
    			"燃油系统状态",
				"PID" + 1,
				"",
				"",
				14,
				"",
				"",
				"",
				"");
    	DataStreamJniInterface.AddDataStreamItem(
    			"计算负荷值",
				"PID" + 2,
				"",
				"",
				14,
				"%",
				"%",
				"0...100",
				"0...100");
    	// Each item gives two unit-and-range pairs for the same span. For example, 0...130 °C is
    	// 32...266 °F here, and further down 0...240 km/h is 0.00...149.14 miles/h.
    	DataStreamJniInterface.AddDataStreamItem(
    			"发动机冷却温度",
				"PID" + 3,
				"",
				"",
				1,
				"°F",
				"°C",
				"32.00...266.00",
				"0...130");
    	DataStreamJniInterface.AddDataStreamItem(
    			"短期燃油修正组1",
				"PID" + 4,
				"",
				"",
				14,
				"%",
				"%",
				"-100...92.22",
				"-100...92.22");
    	DataStreamJniInterface.AddDataStreamItem(
    			"长期燃油修正组1",
				"PID" + 5,
				"",
				"",
				14,
				"%",
				"%",
				"-100...92.22",
				"-100...92.22");
    	DataStreamJniInterface.AddDataStreamItem(
    			"发动机转速",
				"PID" + 6,
				"",
				"",
				14,
				"转/分",
				"转/分",
				"0...7000",
				"0...7000");
    	DataStreamJniInterface.AddDataStreamItem(
    			"车速传感器",
				"PID" + 7,
				"",
				"",
				0,
				"miles/h",
				"km/h",
				"0.00...149.14",
				"0...240");
    	DataStreamJniInterface.AddDataStreamItem(
    			"气缸1点火正时提前",
				"PID" + 8,
				"",
				"",
				14,
				"°",
				"°",
				"-64...63.5",
				"-64...63.5");
    	DataStreamJniInterface.AddDataStreamItem(
    			"进气温度",
				"PID" + 9,
				"",
				"",
				1,
				"°F",
				"°C",
				"-40...419.00",
				"-40...215");
    	DataStreamJniInterface.AddDataStreamItem(
    			"空气流量传感器的空气动率",
				"PID" + 10,
				"",
				"",
				2,
				"磅/秒",
				"克/秒",
				"0.00...1.44",
				"0...655.35");
    	DataStreamJniInterface.AddDataStreamItem(
    			"氧传感器输出电压（组1，传感器1）",
				"PID" + 11,
				"",
				"",
				14,
				"伏",
				"伏",
				"0...1.275",
				"0...1.275");
    	// The four numbers after the flag match the two range strings, bounds first then tops:
    	// item 3 gets 32 and 0, then 266 and 130.
    	DataStreamJniInterface.SetDataStreamInfoEx(0, "2", "2", true, 0, 0, 127, 127, 10, false, 1);
    	DataStreamJniInterface.SetDataStreamInfoEx(1, "", "", false, 10000000000000000.0, 10000000000000000.0, 10000000000000000.0, 10000000000000000.0, 10, false, 1);
    	DataStreamJniInterface.SetDataStreamInfoEx(2, "", "", false, 0, 0, 100, 100, 10, false, 1);
    	DataStreamJniInterface.SetDataStreamInfoEx(3, "", "", true, 32, 0, 266, 130, 10, false, 1);
    	DataStreamJniInterface.SetDataStreamInfoEx(4, "", "", true, -100.0, -100.0, 92.22, 92.22, 10, false, 0);
    	DataStreamJniInterface.SetDataStreamInfoEx(5, "", "", false, -100.0, -100.0, 92.22, 92.22, 10, false, 0);
    	DataStreamJniInterface.SetDataStreamInfoEx(6, "", "", false, 0, 0, 7000, 7000, 10, false, 1);
    	DataStreamJniInterface.SetDataStreamInfoEx(7, "", "", false, 0, 0, 149.14, 240, 10, false, 1);
    	DataStreamJniInterface.SetDataStreamInfoEx(8, "", "", false, -64, -64, 63.5, 63.5, 10, false, 1);
    	DataStreamJniInterface.SetDataStreamInfoEx(9, "", "", false, -40, -40, 419, 215, 10, false, 1);
    	DataStreamJniInterface.SetDataStreamInfoEx(10, "", "", false, 0, 0, 1.44, 655.35, 10, false, 1);
    	DataStreamJniInterface.SetDataStreamInfoEx(11, "", "", false, 0, 0, 1.275, 1.275, 10, false, 1);
    	DataStreamJniInterface.Show(0);

    	// Only an interrupt during the sleep clears running; the loop keeps going until then.
    	running = true;

    	// Index starts at 2 and is raised before display, so item 0 shows 3, 4, 5 on successive
    	// passes. The other counters show their current value and then step by their increment.
    	int Index = 2;
    	float nValue01 = 0;
    	float nValue02 = 22;
    	int nValue03 = 30;
    	float nValue04 = -46;
    	float nValue05 = -40;
    	float nValue10 = 0.01f;
		float nValue11 = 0.001f;
		float Value10 = 1;

    	// 循环刷新模拟的数据流数值
    	while(running)
    	{
    		// Each update block repeats SetDataStreamInfoEx before UpdateDataStreamItemValue and
    		// ends in Show(0), so settings and value are pushed together on every pass.
    		DataStreamJniInterface.SetDataStreamInfoEx(0, "2", "2", true, 0, 0, 127, 127, 10, false, 1);
    		Index = Index + 1;
    		DataStreamJniInterface.UpdateDataStreamItemValue(0, "" + Index, "" + Index, 14);
    		DataStreamJniInterface.Show(0);

    		DataStreamJniInterface.SetDataStreamInfoEx(1, "", "", false, 10000000000000000.0, 10000000000000000.0, 10000000000000000.0, 10000000000000000.0, 10, false, 1);
    		DataStreamJniInterface.UpdateDataStreamItemValue(1, "开环", "开环", 14);
    		DataStreamJniInterface.Show(0);

    		DataStreamJniInterface.SetDataStreamInfoEx(2, "", "", true, 0, 0, 100, 100, 10, false, 1);
    		// No value is clamped to its range: item 2 shows 0.0 on the first pass and 101.0 on
    		// the 102nd, past its 0...100 span.
    		DataStreamJniInterface.UpdateDataStreamItemValue(2, "" + nValue01, "" + nValue01, 14);
    		DataStreamJniInterface.Show(0);
    		nValue01 = nValue01 + 1;

    		DataStreamJniInterface.SetDataStreamInfoEx(3, "", "", true, 32, 0, 266, 130, 10, false, 1);
    		DataStreamJniInterface.UpdateDataStreamItemValue(3, "" + nValue05, "" + nValue05, 1);
    		DataStreamJniInterface.Show(0);
    		nValue05 = nValue05 + 1;

    		// Items 4 and 5 both display nValue04, which steps only after item 5. They therefore
    		// always show the same number, starting at -46.0.
    		DataStreamJniInterface.SetDataStreamInfoEx(4, "", "", true, -100.0, -100.0, 92.22, 92.22, 10, false, 0);
    		DataStreamJniInterface.UpdateDataStreamItemValue(4, "" + nValue04, "" + nValue04, 14);
    		DataStreamJniInterface.Show(0);

    		DataStreamJniInterface.SetDataStreamInfoEx(5, "", "", true, -100.0, -100.0, 92.22, 92.22, 10, false, 0);
    		DataStreamJniInterface.UpdateDataStreamItemValue(5, "" + nValue04, "" + nValue04, 14);
    		DataStreamJniInterface.Show(0);
    		nValue04 = nValue04 + 1;

    		DataStreamJniInterface.SetDataStreamInfoEx(6, "", "", true, 0, 0, 7000, 7000, 10, false, 1);
    		DataStreamJniInterface.UpdateDataStreamItemValue(6, "" + nValue03, "" + nValue03, 14);
    		DataStreamJniInterface.Show(0);
    		nValue03 = nValue03 + 1;

    		DataStreamJniInterface.SetDataStreamInfoEx(7, "", "", true, 0, 0, 149.14, 240, 10, false, 1);
    		DataStreamJniInterface.UpdateDataStreamItemValue(7, "" + nValue02, "" + nValue02, 0);
    		DataStreamJniInterface.Show(0);
    		nValue02 = nValue02 + 1;

    		DataStreamJniInterface.SetDataStreamInfoEx(10, "", "", true, 0, 0, 1.44, 655.35, 10, false, 1);
    		// Item 10 is the only item that sends different strings per unit: nValue10 in the
    		// first and Value10 in the second, starting at 0.01 and 1.0.
    		DataStreamJniInterface.UpdateDataStreamItemValue(10, "" + nValue10, "" + Value10, 2);
    		// Repeated float additions of 0.01f and 0.001f build up rounding error, so after some
    		// passes the strings can carry long decimal tails instead of exact hundredths or
    		// thousandths.
    		nValue10 = nValue10 + 0.01f;
    		Value10 = Value10 + 1;
    		DataStreamJniInterface.Show(0);

    		DataStreamJniInterface.SetDataStreamInfoEx(11, "", "", true, 0, 0, 1.275, 1.275, 10, false, 1);
    		DataStreamJniInterface.UpdateDataStreamItemValue(11, "" + nValue11, "" + nValue11, 14);
    		nValue11 = nValue11 + 0.001f;
    		DataStreamJniInterface.Show(0);

			// Roughly one pass every 1.3 seconds. An interrupt is logged and ends the loop.
			try {
				Thread.sleep(1300);
			} catch (InterruptedException e) {
				e.printStackTrace();
				running = false;
				Thread.currentThread().interrupt();
			}
    	}
    }

    /**
     * Empty request type; handleRequest never reads it.
     */
    public static class Params implements Presenter.Request {
    	
    }
    
}
