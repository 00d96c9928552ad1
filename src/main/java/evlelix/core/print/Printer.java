package evlelix.core.print;

import evlelix.core.platform.Canvas;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

/**
 * Sends printouts to the print spooler. The printer allows to print regions of a Job. Page
 * handling, sizing, selection, etc. is done in the print spooler printer dialog. Frst page is
 * 1-... Jobs are not associated with the printer, the printer only sets job size (portrait/
 * landscape), draw area (width, height) and dpi (targeting 72/inch).
 * 
 */
public class Printer 
{
	protected String name;
	protected Job job;
	protected boolean portrait;
	
	/**
	 * Public constructor.
	 * 
	 * @param name
	 * @param portrait
	 */
	public Printer( String name, Job job, boolean portrait )
	{
		this.name = ( name == null ) ? "" : name;
		this.job = job;
		this.portrait = portrait;
	}
	
	/**
	 * Print document.
	 * @return Yes if the user confirmed the printer dialog and printing succeeded.
	 */
	public boolean print()
	{
		if ( job != null )
		{
   		// basic print job
	   	PrinterJob prn = PrinterJob.getPrinterJob();
	
	   	PageFormat format = prn.defaultPage();	
	   	format.setOrientation( portrait ? PageFormat.PORTRAIT : PageFormat.LANDSCAPE );
	
	   	job.arange( ( int )format.getImageableWidth(), ( int )format.getImageableHeight(), 72 );
	   		   	
	   	prn.setJobName( name );
	   	prn.setPageable( new PrinterTask( job, format ) );
	   		   	
   		// get user confirmation
	   	if ( prn.printDialog() ) try
			{
				prn.print();
	   		
	   		return true;
			}
			catch ( PrinterException e ){}
		}
		
		return false;
	}
	
	class PrinterTask implements Pageable, Printable 
	{
		private Job job;
		private PageFormat format;
		
		public PrinterTask( Job job, PageFormat format )
		{
			this.job = job; 
			this.format = format;
		}

		public int getNumberOfPages()
		{
			return job.pages(); // sheets
		}

		public PageFormat getPageFormat( int part )
		{
			return format;
		}

		public Printable getPrintable( int part )
		{
			return this;
		}

		@Override
  		public int print( Graphics context, PageFormat format, int page )
		{
	    if ( page >= 0 && page < job.pages() )
	    {
	    	((Graphics2D)context).translate( format.getImageableX(), format.getImageableY() );

	    	Canvas canvas = new Canvas( ( Graphics2D )context, true );
	    	
	    	job.draw( canvas, 0, 0, 
	    		( int )format.getImageableWidth(), 
	    		( int )format.getImageableHeight(), 72, page );
	    	
	    	return PAGE_EXISTS;
	    }
			
			return NO_SUCH_PAGE;
		}
	}
}
