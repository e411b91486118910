/*
 * Finds a storage identifier by scanning each device under /sys/bus/mmc/devices for a block entry
 * with a particular name, then joins that device's serial and name files as "serial@name". Whether
 * a match is found or not, the result is cached in a static field under the class lock, so the
 * scan runs at most once per process.
 */
package com.obratix.android.utils;

import com.obratix.android.SdkManager;

import java.io.File;

public class EmmcSerialReader
{
	private static String emmcSerial = null;

	public static String getEmmcSerial( )
	{
		synchronized (EmmcSerialReader.class)
		{
			String emmcDirPath = "/sys/bus/mmc/devices";
			if (emmcSerial != null)
				return emmcSerial;

			File emmcDir = new File(emmcDirPath);
			if (!emmcDir.exists())
			{
				emmcSerial = "";
				return emmcSerial;
			}

			File[] mmcbusFiles = emmcDir.listFiles();
			if (mmcbusFiles != null && mmcbusFiles.length != 0)
			{
				for (File mmcbusFile : mmcbusFiles)
				{
					File file = new File(mmcbusFile, "block");

					// listFiles returns null when block is not a readable directory, so such
					// devices are skipped.
					File[] blockFiles = file.listFiles();
					if (blockFiles != null && blockFiles.length != 0)
					{
						for (File blockFile : blockFiles)
						{
							if (blockFile.getName().equals(""))
							{
								StringBuffer stringBuffer = new StringBuffer();
								stringBuffer.append(SdkManager.readFirstLine(new File(mmcbusFile, "serial"))).append("@");
								stringBuffer.append(SdkManager.readFirstLine(new File(mmcbusFile, "name")));
								emmcSerial = stringBuffer.toString();
								if (emmcSerial.startsWith(""))
									emmcSerial = emmcSerial.substring(2);
								return emmcSerial;
							}
						}
					}
				}
			}
			emmcSerial = "";
			return emmcSerial;
		}
	}

}
