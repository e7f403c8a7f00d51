package vn.com.ralmelin.ioutil;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Rotates output: every duration units, closes the current file and opens one named from the
 * pattern at that moment. Always autoflushes.
 */
public class JSVScheduleFileWriter extends JSVFileWriter {

	private int duration;

	private TimeUnit unit;

	private String fpPattern;

	private ScheduledExecutorService scheduler;

	private static final Pattern ptn = Pattern.compile("\\$\\{([^}]+)\\}");

	public JSVScheduleFileWriter(String fpPattern, int duration, TimeUnit unit) {
		super(null, true);
		this.fpPattern = fpPattern;
		this.duration = duration;
		this.unit = unit;
	}

	@Override
	public void open() {
		// The first file is opened here, so writes right after open are kept.
		scheduler = Executors.newScheduledThreadPool(1);
		// periodically close the current file and reopen one named from the pattern
		Runnable rotation = new Runnable() {

			@Override
			public void run() {
				// super calls bypass this class's close and open, so a rotation does not stop the
				// scheduler. The writer's lock is held from the close to the reopen, so a write
				// waits for the new file instead of being dropped.
				synchronized (JSVScheduleFileWriter.this) {
					JSVScheduleFileWriter.super.close();
					String filepath = fpPattern;
					try {
						Matcher mt = ptn.matcher(filepath);
						while (mt.find()) {
							DateFormat df = new SimpleDateFormat(mt.group(1));
							filepath = filepath.replace(mt.group(0),
									df.format(Calendar.getInstance().getTime()));
						}
						System.out.println(filepath);
						File file = new File(filepath);
						if (file.getParentFile() != null && !file.getParentFile().exists())
							file.getParentFile().mkdirs();
						setFile(file);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// If the pattern yields the same name as before, this appends to the same file.
					JSVScheduleFileWriter.super.open();
				}
			}
		};
		rotation.run();
		scheduler.scheduleAtFixedRate(rotation, this.duration, this.duration, this.unit);
	}

	@Override
	public void close() {
		// Requires a prior open, since scheduler is null until then. Stops further rotations
		// before closing the file.
		scheduler.shutdown();
		super.close();
	}
}
