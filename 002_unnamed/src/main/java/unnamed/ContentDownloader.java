/*
 * Fetches one URL over a ContentConnection on a worker thread and reads the whole body into a byte
 * array sized from the reported content length. Callers construct it with a GameScreen listener
 * and call startDownload. They then receive status codes through onDownloadStatus and percentages
 * through setProgress, on the worker thread except for the early rejections in beginDownload. A
 * complete transfer is handed over as a DataInputStream over the buffer. Any other outcome is
 * reported as a failure code. cancel raises a flag that the read loop checks after each chunk.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;

public final class ContentDownloader implements Runnable
{
  /**
   * Static, so one URL is shared by every instance; releaseBuffers clears it before each new
   * request.
   */
  private static String url = null; // request string
  private Thread   worker = null; // worker thread
  private byte[]   data = null; // raw downloaded data buffer
  private GameScreen listener = null; // class to give status to
  private boolean  cancelled = false;

  /**
   * Replaced by the constructor argument; it caps the whole transfer, measured from when the
   * connection opens, not each single read.
   */
  private int  timeoutMillis = 1000 * 50; // timeout in ms

  private boolean binary = false;

  // *********************************************************************************
  // CONSTRUCTORS
  // *********************************************************************************

  public ContentDownloader(GameScreen pListener, int pTimeoutInMillis)
  {
    listener = pListener;
    timeoutMillis = pTimeoutInMillis;
  }

  // *********************************************************************************
  // DOWNLOADING "METHODS"
  // *********************************************************************************

  // calling method to get multiThreaded
  public final void startDownload(String pURL)
  {
    beginDownload(pURL, timeoutMillis, false);
  }

  // calling method to get multiThreaded
  public final void startDownload(String pURL, boolean pBinary)
  {
    beginDownload(pURL, timeoutMillis, pBinary);
  }

  // calling method to get multiThreaded
  private void beginDownload(String pURL, int pTimeoutInMillis, boolean pBinary)
  {
    // The previous buffer and URL are dropped before validation, so even a rejected request
    // discards them.
    releaseBuffers();
    // A null or empty URL is reported as E_CONNECTION_CANCELLED on the caller's thread, and no
    // worker is started.
    if (pURL == null)
    {
      reportStatus(E_CONNECTION_CANCELLED);
      return;
    }
    if (pURL.length() == 0)
    {
      reportStatus(E_CONNECTION_CANCELLED);
      return;
    }

    binary = pBinary;
    // Clears a cancel flag left over from a cancel that no running download consumed.
    cancelled = false;
    url = pURL;
    timeoutMillis = pTimeoutInMillis;

    try
    {
      worker = new Thread(this);
      worker.start(); // calls run() method, which calls downloadData() method
    }
    catch (Exception e)
    {
      reportStatus(E_CONNECTION_FAILED);
    }
  }

  public final void run()
  {
    downloadData(); // multithreaded main method
  }

  /**
   * Blocks the caller until the worker exits; the loop only sees the flag after a read returns, so
   * a stalled read delays this. If no download was ever started, worker is null and the resulting
   * exception is swallowed.
   */
  public final void cancel()
  {
    try
    {
      cancelled = true;
      worker.join();
    }
    catch (Exception e)
    {
    }
  }

  // *********************************************************************************
  // EVENTS
  // *********************************************************************************

  private void reportStatus(int pStatus)
  {
    notifyListener(pStatus, null);
  }

  private void notifyListener(int pStatus, DataInputStream pStream)
  {
    if (listener != null)
    {
      // Every callback waits a yield plus 100 ms first, and with no listener nothing is delayed.
      Thread.yield();

      try
      {
        Thread.sleep(100);
      }
      catch (Exception err)
      {
      }

      listener.onDownloadStatus(pStatus, pStream);
    }
  }

  /**
   * Forwards a progress percentage to setProgress.
   */
  private void notifyError(int pPercent)
  {
    if (listener != null)
    {
      // Called once per chunk, so a 10 240-byte file read in ten 1024-byte chunks spends at least
      // one second in these sleeps.
      Thread.yield();

      try
      {
        Thread.sleep(100);
      }
      catch (Exception err)
      {
      }

      listener.setProgress(pPercent);
    }
  }

  // *********************************************************************************
  // DOWNLOAD EVENT DESCRIPTIONS
  // *********************************************************************************

  public static String statusText(int pCode)
  {
    // Both E_CONNECTION_INTERRUPTED and E_CONNECTION_CANCELLED read "Connection lost"; any code
    // outside 0 to 9 falls through to "Please wait...".
    switch (pCode)
    {
      case E_CONTACTING:
        return "Contacting server";

      case E_DOWNLOADING:
        return "Downloading";

      case E_DOWNLOAD_SUCCESS:
        return "Download complete!";

      case E_CONNECTION_FAILED:
        return "Connection failed";

      case E_FILE_NOT_FOUND:
        return "File not found";

      case E_CONNECTION_INTERRUPTED:
        return "Connection lost"; // interrupted

      case E_CONNECTION_TIMEOUT:
        return "Connection timed out"; // timed out

      case E_CONNECTION_CANCELLED:
        return "Connection lost";

      case E_CANCELED:
        return "Canceled";

      case E_NO_NETWORK:
        return "A network connection is required to enable\nall of Guitar Hero's features. Please check\nyour phone's network settings for this game.";
    }

    return "Please wait...";
  }

  public final String progressText(int pStatus, int pFrame)
  {
    String text = ".";

    // The string starts with one dot and the loop adds pFrame / 20 + 1 more, so frame 45 adds 45 /
    // 20 + 1 = 3 dots, four in all.
    int dots = pFrame / 20;
    dots++;

    for (int i = 0; i < dots; i++)
    {
      text = text + ".";
    }

    // Contacting and downloading share one animated message; every other status uses the fixed
    // text from statusText.
    switch (pStatus)
    {
      case E_DOWNLOADING:
      case E_CONTACTING:
        return "Searching for updates" + text;

      case E_DOWNLOAD_SUCCESS:
        return "Download complete!";
    }

    return statusText(pStatus);
  }

  // *********************************************************************************
  // DOWNLOAD METHOD
  // *********************************************************************************

  private void downloadData()
  {
    ContentConnection connection = null;
    InputStream iStream = null;
    int status = E_CONTACTING;

    reportStatus(E_CONTACTING);

    try
    {
      // The third argument asks the platform for timeout exceptions, which arrive as
      // InterruptedIOException and map to E_CONNECTION_INTERRUPTED below.
      connection = (ContentConnection) Connector.open(url, Connector.READ, true);

      if (connection != null)
      {
        int length = 0;
        int zero = 0;

        long start = System.currentTimeMillis();

        iStream = connection.openInputStream();

        int c = 0;
        // getLength gives -1 when the length is unknown; that and 0 both end in the else branch as
        // E_FILE_NOT_FOUND.
        long total = connection.getLength();
        long len = 0;

        length = (int) total;
        int chunkSize = 1024;

        if (length > 0)
        {
          status = E_DOWNLOADING;
          reportStatus(E_DOWNLOADING);

          // get the item content
          data = new byte[length];

          // len is both the bytes read so far and the write offset into data, and length is what
          // remains; read may return fewer bytes than asked, so the loop runs until length reaches
          // 0.
          while (length > 0)
          {
            c = 0;

            if (length >= chunkSize)
            {
              c = iStream.read(data, zero + (int) len, chunkSize);
            }
            else
            {
              // The last read asks for exactly the remaining bytes so it cannot write past the end
              // of data.
              c = iStream.read(data, zero + (int) len, length);
              chunkSize = length;
            }

            // End of stream before the expected length; len then differs from total and the check
            // below reports E_CONNECTION_INTERRUPTED.
            if (c < 0)
            {
              break;
            }

            len += c;
            length -= c;

            // notify listener of buffering percent
            notifyError(GameUtil.percentOf((int) len, (int) total));

            // check timeout
            if (System.currentTimeMillis() > (start + timeoutMillis))
            {
              // Changing the status keeps the success branch below from running, so finally
              // reports the timeout.
              status = E_CONNECTION_TIMEOUT;
              break;
            }

            // check cancel
            if (cancelled)
            {
              // The partial buffer is dropped and the flag reset so the next download starts
              // uncancelled; finally reports E_CANCELED.
              status = E_CANCELED;
              data = null;
              cancelled = false;
              System.gc();
              break;
            }
          }

        }
        else
        {
          status = E_FILE_NOT_FOUND;
        }

        // Only a loop that ran to completion still holds E_DOWNLOADING; timeouts, cancels and
        // empty lengths already carry their own code.
        if (status == E_DOWNLOADING)
        {
          if (total != len)
          {
            status = E_CONNECTION_INTERRUPTED;
          }
          else
          {
            // Success is reported here together with the stream, and finally skips it so the
            // listener hears it once.
            status = E_DOWNLOAD_SUCCESS;

            if (binary)
            {
              notifyListener(E_DOWNLOAD_SUCCESS, StreamUtil.toDataInputStream(data));
            }
            else
            {
              notifyListener(E_DOWNLOAD_SUCCESS, new DataInputStream(new ByteArrayInputStream(data)));
            }
          }
        }
      }
      else
      {
        status = E_CONNECTION_FAILED;
      }
    }
    catch (ConnectionNotFoundException e)
    {
      status = E_CONNECTION_FAILED;
    }
    catch (InterruptedIOException e)
    {
      status = E_CONNECTION_INTERRUPTED;
    }
    catch (IOException e)
    {
      // A general I/O error gets E_CONNECTION_CANCELLED, the same code as a null URL, not
      // E_CANCELED, which marks a cancel() call.
      status = E_CONNECTION_CANCELLED;
    }
    catch (SecurityException e)
    {
      // only handled while opening; afterwards it is passed on
      if (connection != null)
      {
        // Rethrowing still runs finally, which closes the connection and reports the current
        // status before the exception leaves run().
        throw e;
      }
      status = E_NO_NETWORK;
    }
    catch (IllegalArgumentException e)
    {
      // only handled while opening; afterwards it is passed on
      if (connection != null)
      {
        throw e;
      }
      status = E_FILE_NOT_FOUND;
    }
    finally
    {
      // With no connection and no status set by a catch block, E_NO_NETWORK is reported.
      if (connection == null && status == E_CONTACTING)
      {
        status = E_NO_NETWORK;
      }

      // The stream is closed before its connection, and close errors are ignored because the
      // outcome is already decided.
      if (iStream != null)
      {
        try
        {
          iStream.close();
        }
        catch (IOException e)
        {
        }
        iStream = null;
        System.gc();
      }

      if (connection != null)
      {
        try
        {
          connection.close();
        }
        catch (IOException e)
        {
        }
        connection = null;
        System.gc();
      }

      if (status != ContentDownloader.E_DOWNLOAD_SUCCESS)
      {
        reportStatus(status);
      }
    }
  }

  // *********************************************************************************
  // UTILITY METHODS
  // *********************************************************************************

  private void releaseBuffers()
  {
    if (data != null)
    {
      data = null;
      System.gc();
    }

    if (url != null)
    {
      url = null;
      System.gc();
    }
  }

  // *********************************************************************************
  // COMMAND CODES
  // *********************************************************************************

  public static final int E_DOWNLOADING = 0;
  /**
   * E_DOWNLOADING and E_CONTACTING are in-progress codes; 2 is success and 3 to 9 each end a
   * transfer.
   */
  public static final int E_CONTACTING = 1;
  public static final int E_DOWNLOAD_SUCCESS = 2;
  public static final int E_CONNECTION_FAILED = 3;
  public static final int E_FILE_NOT_FOUND = 4;
  public static final int E_CONNECTION_INTERRUPTED = 5; // interrupted
  public static final int E_CONNECTION_TIMEOUT = 6; // timed out
  public static final int E_CONNECTION_CANCELLED = 7; // I/O error
  public static final int E_CANCELED = 8;
  public static final int E_NO_NETWORK = 9;

}
