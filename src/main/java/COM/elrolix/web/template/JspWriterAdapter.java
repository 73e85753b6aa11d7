/*
 * A JspWriter that puts every print, println and write into a StringBuffer supplied by the caller,
 * so page output can be gathered as text. The writer shares that buffer: the caller reads the
 * output from it, and clear empties it in place. flush and close do nothing, and nothing is ever
 * sent elsewhere.
 */
package COM.elrolix.web.template;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;

public class JspWriterAdapter extends JspWriter
{
	private final StringBuffer buffer;
	
	public JspWriterAdapter(StringBuffer sb)
	{
		// A buffer size of Integer.MAX_VALUE with autoFlush false means the writer reports being
		// buffered and never fills up.
		super(Integer.MAX_VALUE, false);
		buffer = sb;
	}
	
	public void newLine() throws IOException
	{
		// Uses the platform line separator: "\n" on Unix-like systems and "\r\n" on Windows.
		this.buffer.append(System.getProperty("line.separator"));
	}

	public void print(boolean value) throws IOException
	{
		this.buffer.append(value);
	}

	@Override
	public void print(char value) throws IOException
	{
		this.buffer.append(value);
	}

	@Override
	public void print(int value) throws IOException
	{
		this.buffer.append(value);
	}

	@Override
	public void print(long value) throws IOException
	{
		this.buffer.append(value);
	}

	@Override
	public void print(float value) throws IOException
	{
		this.buffer.append(value);
	}

	@Override
	public void print(double value) throws IOException
	{
		this.buffer.append(value);
	}

	@Override
	public void print(char[] value) throws IOException
	{
		this.buffer.append(value);
	}

	@Override
	public void print(String value) throws IOException
	{
		this.buffer.append(value);
	}

	@Override
	public void print(Object value) throws IOException
	{
		// StringBuffer appends the text "null" for a null object or string.
		this.buffer.append(value);
	}

	@Override
	public void println() throws IOException
	{
		newLine();
	}

	@Override
	public void println(boolean value) throws IOException
	{
		this.buffer.append(value);
		newLine();
	}

	@Override
	public void println(char value) throws IOException
	{
		this.buffer.append(value);
		newLine();
	}

	@Override
	public void println(int value) throws IOException
	{
		this.buffer.append(value);
		newLine();
	}

	@Override
	public void println(long value) throws IOException
	{
		this.buffer.append(value);
		newLine();
	}

	@Override
	public void println(float value) throws IOException
	{
		this.buffer.append(value);
		newLine();
	}

	@Override
	public void println(double value) throws IOException
	{
		this.buffer.append(value);
		newLine();
	}

	@Override
	public void println(char[] value) throws IOException
	{
		this.buffer.append(value);
		newLine();
	}

	@Override
	public void println(String value) throws IOException
	{
		this.buffer.append(value);
		newLine();
	}

	@Override
	public void println(Object value) throws IOException
	{
		this.buffer.append(value);
		newLine();
	}

	@Override
	public void clear() throws IOException
	{
		// Clearing removes everything in the shared buffer, including text the caller put there
		// before this writer was created.
		this.buffer.delete(0, this.buffer.length());
	}

	@Override
	public void clearBuffer() throws IOException
	{
		clear();
	}

	/**
	 * Output stays in the buffer for the caller, and writes after close still append.
	 */
	@Override
	public void flush() throws IOException
	{
	}

	@Override
	public void close() throws IOException
	{
	}

	public int getRemaining()
	{
		// Example: with 10 characters buffered, this returns 2147483637.
		return Integer.MAX_VALUE - buffer.length();
	}

	@Override
	public void write(char[] cbuf, int off, int len) throws IOException
	{
		// An off or len outside cbuf makes StringBuffer throw IndexOutOfBoundsException.
		this.buffer.append(cbuf, off, len);
	}
}
