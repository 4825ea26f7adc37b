/*
 * Provides the debug logging used by this package: a static initializer reads a system property to
 * decide whether logging is on, builds a filter string from it and creates a single ConsoleLogger.
 * Callers test isOn or isOn(String) and then call severe through finest, which all go through log.
 * log turns the arguments into one string with MessageFormatter.formatObjects, and
 * ConsoleLogger.logObjects then wraps that in a header holding the logger name, level, thread,
 * time and caller frame, and writes the bytes to System.out. A second property sets rawOutput,
 * which picks between the platform default charset and a named charset for every byte conversion.
 */
package com.ibm.jsse2;

import com.ibm.misc.HexDumpEncoder;
import com.ibm.security.x509.CertificateExtensions;
import com.ibm.security.x509.X509CertImpl;
import com.ibm.security.x509.X509CertInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.security.cert.Certificate;
import java.security.cert.Extension;
import java.security.cert.X509Certificate;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;

public final class SSLLogger
{

  /**
   * Null when the debug property is absent, so log returns at once; otherwise the one sink for
   * every record.
   */
  private static ConsoleLogger logger;
  /**
   * Null means logging is off, the empty string means every filter passes, and any other value is
   * the lowercased property that matchesFilter searches.
   */
  private static String debugSetting;
  /**
   * Set to true whenever the debug property exists, even if it is empty, so it is a cheap global
   * check that ignores the per-name filter.
   */
  public static boolean isOn;
  /**
   * When true, byte conversions use the platform default charset instead of the named charset held
   * in the string tables.
   */
  private static boolean rawOutput;
  /**
   * Decoded once at class load; the outer class, MessageFormatter and ConsoleLogger each keep
   * their own table, so an index only has meaning inside the class that uses it.
   */
  private static final String[] strings;

  static
  {
	  // The table has 32 slots, and index 31 serves as the logger name.
	  String[] decoded = new String[32];
	  decoded[0] = decodeString(decodeChars(""));
	  decoded[1] = decodeString(decodeChars(""));
	  decoded[2] = decodeString(decodeChars(""));
	  decoded[3] = decodeString(decodeChars(""));
	  decoded[4] = decodeString(decodeChars(""));
	  decoded[5] = decodeString(decodeChars(""));
	  decoded[6] = decodeString(decodeChars(""));
	  decoded[7] = decodeString(decodeChars(""));
	  decoded[8] = decodeString(decodeChars(""));
	  decoded[9] = decodeString(decodeChars(""));
	  decoded[10] = decodeString(decodeChars(""));
	  decoded[11] = decodeString(decodeChars(""));
	  decoded[12] = decodeString(decodeChars(""));
	  decoded[13] = decodeString(decodeChars(""));
	  decoded[14] = decodeString(decodeChars(""));
	  decoded[15] = decodeString(decodeChars(""));
	  decoded[16] = decodeString(decodeChars(""));
	  decoded[17] = decodeString(decodeChars(""));
	  decoded[18] = decodeString(decodeChars(""));
	  decoded[19] = decodeString(decodeChars(""));
	  decoded[20] = decodeString(decodeChars(""));
	  decoded[21] = decodeString(decodeChars(""));
	  decoded[22] = decodeString(decodeChars(""));
	  decoded[23] = decodeString(decodeChars(""));
	  decoded[24] = decodeString(decodeChars(""));
	  decoded[25] = decodeString(decodeChars(""));
	  decoded[26] = decodeString(decodeChars(""));
	  decoded[27] = decodeString(decodeChars(""));
	  decoded[28] = decodeString(decodeChars(""));
	  decoded[29] = decodeString(decodeChars(""));
	  decoded[30] = decodeString(decodeChars(""));
	  decoded[31] = decodeString(decodeChars(""));
	  // Assigned before the property is read, because printUsage, matchesFilter and the
	  // ConsoleLogger constructor call below all index this table.
	  strings = decoded;

	  // A null default lets an absent property be told apart from one that is present but empty.
	  String propertyValue = PropertyUtil.getString(decodeString(decodeChars("")), null);
	  if (propertyValue != null)
	  {
		  if (!propertyValue.isEmpty())
		  {
			  // Lowercased with Locale.ENGLISH so that matching does not change with the default
			  // locale; matchesFilter lowercases its argument the same way.
			  debugSetting = propertyValue.toLowerCase(Locale.ENGLISH);
			  if (debugSetting.equals(decodeString(decodeChars(""))))
			  {
				  // printUsage ends the JVM, so when this branch is taken no logger is created and
				  // class initialization never finishes.
				  printUsage();
			  }
			  // The raw, un-lowercased value is passed on, and the constructor lowercases it again
			  // to decide verbosity.
			  logger = new ConsoleLogger(strings[31], propertyValue);
		  }
		  else
		  {
			  debugSetting = "";
			  logger = new ConsoleLogger(strings[31], propertyValue);
		  }
		  isOn = true;
	  }
	  else
	  {
		  debugSetting = null;
		  logger = null;
		  isOn = false;
	  }

	  // The empty default keeps contains below from meeting null when the second property is
	  // unset.
	  String className = PropertyUtil.getString(decodeString(decodeChars("")), "");
	  if (className.contains(decodeString(decodeChars(""))))
	  {
		  rawOutput = true;
	  } else {
		  rawOutput = false;
	  }
  }
	
	
	/**
	 * Prints the help lines in a fixed order of table indices, with blank lines between groups,
	 * and then calls System.exit(0), so it must only run when the user asked for help.
	 */
	private static void printUsage()
	{
	     System.out.println();
	     System.out.println(strings[6]);
	     System.out.println(strings[4]);
	     System.out.println();
	     System.out.println(strings[20]);
	     System.out.println(strings[18]);
	     System.out.println(strings[3]);
	     System.out.println();
	     System.out.println(strings[5]);
	     System.out.println(strings[7]);
	     System.out.println(strings[14]);
	     System.out.println(strings[15]);
	     System.out.println(strings[9]);
	     System.out.println(strings[2]);
	     System.out.println(strings[8]);
	     System.out.println(strings[10]);
	     System.out.println(strings[22]);
	     System.out.println(strings[12]);
	     System.out.println(strings[13]);
	     System.out.println(strings[21]);
	     System.out.println();
	     System.out.println(strings[0]);
	     System.out.println(strings[16]);
	     System.out.println(strings[19]);
	     System.out.println();
	     System.out.println(strings[1]);
	     System.out.println(strings[11]);
	     System.out.println(strings[17]);  
	     System.out.println();
	     System.exit(0);
	}

	  /**
	   * Returns false when logging is off and true when the property was empty; otherwise every
	   * trimmed piece of the argument must pass matchesFilter, and the first piece that fails
	   * returns false.
	   */
	  public static boolean isOn(String className)
	  {
	    if (debugSetting == null)
	    {
	      return false;
	    }

	    if (debugSetting.isEmpty())
	    {
	      return true;
	    }

	    String[] settings = className.split("");

	    for (String setting : settings)
	    {
	      setting = setting.trim();

	      if (!matchesFilter(setting))
	      {
	        return false;
	      }
	    }

	    return true;
	  }

	  /**
	   * Matching is by substring: a setting passes when debugSetting holds either of the two
	   * global tokens, when it holds the first of a token pair followed later by the second and
	   * the setting is none of three excluded names, or when debugSetting contains the setting's
	   * text anywhere.
	   */
	  private static boolean matchesFilter(String enabled)
	  {
	    enabled = enabled.toLowerCase(Locale.ENGLISH);

	    if (debugSetting.contains(strings[28]) || debugSetting.contains(strings[25]))
	    {
	      return true;
	    }
	    
	    // Searching for the second token from the first one's index means the pair only counts
	    // when the tokens appear in that order.
	    int index = debugSetting.indexOf(strings[29]);
	    if ((index != -1) && (debugSetting.indexOf(strings[30], index) != -1) && (!enabled.equals(strings[24])) && (!enabled.equals(strings[27])) && (!enabled.equals(strings[26])))
	    {
	      return true;
	    }

	    if(debugSetting.contains(enabled))
	    	return true;
	    else
	    	return false;
	    
	  }

	  /**
	   * severe through finest only pick the Level; all of the formatting and filtering happens in
	   * log.
	   */
	  public static void severe(String msg, Object... params)
	  {
	    log(Level.SEVERE, msg,params);
	  }

	  public static void warning(String msg, Object... params)
	  {
	    log(Level.WARNING, msg,params);
	  }

	  public static void info(String msg, Object... params)
	  {
	    log(Level.INFO, msg,params);
	  }

	  public static void fine(String msg, Object... params)
	  {
	      log(Level.FINE, msg,params);
	  }

	  public static void finer(String msg, Object... params)
	  {
	    log(Level.FINER, msg,params);
	  }

	  public static void finest(String msg, Object... params)
	  {
	    // finest passes Level.ALL, which ConsoleLogger.isLoggable accepts because it rejects only
	    // Level.OFF.
	    log(Level.ALL, msg, params);
	  }

	  /**
	   * Sends one record to the console logger, turning every argument into one pre-formatted
	   * string first so that formatRecord gets either nothing or a single text value.
	   */
	  private static void log(Level level, String msg, Object... params)
	  {
	      if (logger == null) {
	          return;
	      }
	      if (!logger.isLoggable(level)) {
	          return;
	      }
	      if ((params == null) || (params.length == 0)) {
	          // A one-element array holding null makes formatRecord pick the header-only format,
	          // since it checks params[0] == null.
	          logger.logObjects(level, msg, new Object[] { null });
	          return;
	      }
	      try
	      {
	          String r = MessageFormatter.formatObjects(params);
	          // Passes r as a single varargs element; formatRecord then runs formatObjects again
	          // over that one string, which reaches toText and returns it as is.
	          logger.logObjects(level, msg, r);
	      } catch (Exception ex) {
	      }
	  }

	  /**
	   * Unlike log, a formatting failure is returned as text: a prefix from the table followed by
	   * the exception message.
	   */
	  static String formatArgs(Object... params)
	  {
	    try
	    {
	      return MessageFormatter.formatObjects(params);
	    }
	    catch (Exception ex)
	    {
	      return strings[23] + ex.getMessage();
	    }
	  }

	  // A one-character string carries an extra mask on its character.
	  private static char[] decodeChars(String s) {
		    // toCharArray gives a fresh array, so decodeString can change it in place without
		    // touching the literal.
		    char ac[] = s.toCharArray();
		    if (ac.length == 1) {
		        ac[0] ^= 0x3d;
		    }
		    return ac;
	  }

	  // Removes the repeating five-value XOR mask from an encoded string.
	  private static String decodeString(char ac[]) {
		    // The key is chosen by position modulo 5, so indices 0, 5 and 10 share the case 0 key,
		    // and the pattern repeats every five characters.
		    for (int i = 0; i < ac.length; i++) {
		        int key;
		        switch (i % 5) {
		        case 0:
		          key = 55;
		          break;
		        case 1:
		          key = 99;
		          break;
		        case 2:
		          key = 90;
		          break;
		        case 3:
		          key = 19;
		          break;
		        default:
		          key = 61;
		          break;
		        }
		        ac[i] = (char) (ac[i] ^ key);
		    }
		    // Interning returns the canonical String instance, so equal decoded strings are the
		    // same object.
		    return new String(ac).intern();
	  }

	  /**
	   * Turns log arguments into text and builds whole records; its formats are built once from
	   * its own string table when the class loads.
	   */
	  private static class MessageFormatter
	  {
	    /**
	     * SimpleDateFormat is not thread-safe, so each thread gets its own instance from this
	     * ThreadLocal, built lazily on the first get.
	     */
	    private static final ThreadLocal<SimpleDateFormat> dateFormat;
	    private static final MessageFormat certFormat;
	    private static final MessageFormat certExtensionFormat;
	    private static final MessageFormat headerFormat;
	    private static final MessageFormat verboseHeaderFormat;
	    private static final MessageFormat messageFormat;
	    private static final MessageFormat verboseMessageFormat;
	    private static final MessageFormat blockFormat;
	    private static final String[] strings;

	    static
	    {
	      String[] decoded = new String[29];
	      decoded[0] = decode("");
	      decoded[1] = decode("");
	      decoded[2] = decode("");
	      decoded[3] = decode("");
	      decoded[4] = decode("");
	      decoded[5] = decode("");
	      decoded[6] = decode("");
	      decoded[7] = decode("");
	      decoded[8] = decode("");
	      decoded[9] = decode("");
	      decoded[10] = decode("");
	      decoded[11] = decode("");
	      decoded[12] = decode("");
	      decoded[13] = decode("");
	      decoded[14] = decode("");
	      decoded[15] = decode("");
	      decoded[16] = decode("");
	      decoded[17] = decode("");
	      decoded[18] = decode("");
	      decoded[19] = decode("");
	      decoded[20] = decode("");
	      decoded[21] = decode("");
	      decoded[22] = decode("");
	      decoded[23] = decode("");
	      decoded[24] = decode("");
	      decoded[25] = decode("");
	      decoded[26] = decode("");
	      decoded[27] = decode("");
	      decoded[28] = decode("");
	      strings = decoded;

	      dateFormat = new ThreadLocal<SimpleDateFormat>()
	      {
	        // Decoded once per ThreadLocal instance, and that instance is created only once in the
	        // static initializer, so every thread shares one pattern.
	        private final String pattern = decodePattern("");

	        // Removes the repeating five-value XOR mask from the date pattern.
	        private String decodePattern(String s)
	        {
	          char[] chars = s.toCharArray();
	          for (int i = 0; i < chars.length; i++)
	          {
	            int key;
	            switch (i % 5)
	            {
	              case 0:
	                key = 113;
	                break;
	              case 1:
	                key = 109;
	                break;
	              case 2:
	                key = 83;
	                break;
	              case 3:
	                key = 103;
	                break;
	              default:
	                key = 124;
	                break;
	            }
	            chars[i] = (char) (chars[i] ^ key);
	          }
	          return new String(chars).intern();
	        }

	        @Override
	        protected SimpleDateFormat initialValue()
	        {
	          // Locale.ENGLISH keeps month and day names fixed whatever the default locale is.
	          return new SimpleDateFormat(this.pattern, Locale.ENGLISH);
	        }
	      };

	      // Each MessageFormat takes indexed arguments; the arrays built in formatRecord and
	      // formatCertificate must list their fields in the order these patterns expect.
	      certFormat = new MessageFormat(strings[23], Locale.ENGLISH);
	      certExtensionFormat = new MessageFormat(strings[28], Locale.ENGLISH);
	      headerFormat = new MessageFormat(strings[27], Locale.ENGLISH);
	      verboseHeaderFormat = new MessageFormat(strings[26], Locale.ENGLISH);
	      messageFormat = new MessageFormat(strings[24], Locale.ENGLISH);
	      verboseMessageFormat = new MessageFormat(strings[25], Locale.ENGLISH);
	      blockFormat = new MessageFormat(strings[22], Locale.ENGLISH);
	    }

	    // Removes the repeating five-value XOR mask from an encoded string.
	    private static String decode(String s)
	    {
	      // Same scheme as the outer decodeString but with its own five keys, so strings from one
	      // table cannot be decoded with another class's decoder.
	      char[] chars = s.toCharArray();
	      for (int i = 0; i < chars.length; i++)
	      {
	        int key;
	        switch (i % 5)
	        {
	          case 0:
	            key = 117;
	            break;
	          case 1:
	            key = 81;
	            break;
	          case 2:
	            key = 64;
	            break;
	          case 3:
	            key = 118;
	            break;
	          default:
	            key = 101;
	            break;
	        }
	        chars[i] = (char) (chars[i] ^ key);
	      }
	      return new String(chars).intern();
	    }

	    /**
	     * Builds one record. The header fields are, in order, logger name, level name, thread id
	     * in hex, thread name, timestamp and caller location, then the message; a non-null first
	     * parameter adds formatted text as field 7 and selects the message formats instead of the
	     * header formats.
	     */
	    private static String formatRecord(ConsoleLogger logger, Level level, String msg, Object... params)
	    {
	      Object[] arrayOfObject;
	      String record;
	      // Short-circuit order matters: params[0] is only read after the length check has ruled
	      // out an empty array.
	      if ((params == null) || (params.length == 0) || (params[0] == null))
	      {
	        arrayOfObject = new Object[] { logger.name, level.getName(), StringFlags.toHex(Thread.currentThread().getId()), Thread.currentThread().getName(), dateFormat.get().format(new Date(System.currentTimeMillis())), callerLocation(), msg };

	        if (logger.verbose)
	        {
	          record = verboseHeaderFormat.format(arrayOfObject);
	        }
	        else {
	              record = headerFormat.format(arrayOfObject);
	            }
	        
	      }
	      else {
	    	   arrayOfObject = new Object[8];
	    	   arrayOfObject[0] = logger.name;
	    	   arrayOfObject[1] = level.getName();
	    	   arrayOfObject[2] = StringFlags.toHex(Thread.currentThread().getId());
		       arrayOfObject[3] = Thread.currentThread().getName();
		       arrayOfObject[4] = dateFormat.get().format(new Date(System.currentTimeMillis()));
		       arrayOfObject[5] = callerLocation();
		       arrayOfObject[6] = msg;
		       String text;
		       // In verbose mode the formatted text stays as is; otherwise it is passed through
		       // StringFlags.escape first, and the verbose flag also picks which of the two
		       // message formats is used.
		       if (logger.verbose )
		         {
		           text = formatObjects(params);
		         }
		       else
		       {
		         text = formatObjects(params);
		         text = StringFlags.escape(text);
		       }

	        arrayOfObject[7] =  text;
	        
	        if (logger.verbose)
	          record = verboseMessageFormat.format(arrayOfObject);
	        else {
	          	record = messageFormat.format(arrayOfObject);
	        }
	      }

	      return record;
	    }

	    /**
	     * Walks the current thread's stack from index 0 and returns the file name and line of the
	     * first frame whose class name starts with neither of two table prefixes, which skips the
	     * logging frames themselves.
	     */
	    private static String callerLocation()
	    {
	      StackTraceElement[] stack = Thread.currentThread().getStackTrace();
	      // A default location is returned when every frame matches one of the prefixes and the
	      // loop runs off the end of the stack.
	      String location = strings[15];
	      boolean searching = true;

	      for (int k = 0; searching; ) {
	          if ((!stack[k].getClassName().startsWith(strings[16])) && (!stack[k].getClassName().startsWith(strings[17])))
	          {
	            location = stack[k].getFileName() + "" + stack[k].getLineNumber();

	            searching = false;
	          } else {
	              // k only advances when a frame is skipped; reaching stack.length leaves the loop
	              // with the default location.
	              if (++k == stack.length) {
	                  break;
	                }
	          }
	      }

	       return location;
	    }

	    /**
	     * Joins the parameters with a separator from the table and picks a formatter by runtime
	     * type; the checks run in order, so a value that is both a Throwable and something else is
	     * formatted as a Throwable.
	     */
	    private static String formatObjects(Object... params)
	    {
	      StringBuilder localStringBuilder = new StringBuilder(512);
	      boolean first = true;

	      for (Object param : params)
	      {
	        if (first)
	        {
	          first = false;
	        }
	        else
	        {
	          localStringBuilder.append(strings[6]);
	        }
	        if (param instanceof Throwable) {
	              localStringBuilder.append(formatThrowable((Throwable)param));
	        } else if (param instanceof Certificate) {
	              localStringBuilder.append(formatCertificate((Certificate)param));
	        } else if (param instanceof ByteArrayInputStream) {
	              localStringBuilder.append(hexDumpStream((ByteArrayInputStream)param));
	        } else if (param instanceof ByteBuffer) {
	              localStringBuilder.append(hexDumpBuffer((ByteBuffer)param));
	        } else if (param instanceof byte[]) {
	              // A byte array is wrapped in a fresh ByteArrayInputStream so it shares the
	              // hex-dump path used for streams.
	              localStringBuilder.append(hexDumpStream(new ByteArrayInputStream((byte[])param)));
	        } else if (param instanceof Map.Entry) {
	              localStringBuilder.append(formatEntry((Map.Entry)param));
	        } else {
	              localStringBuilder.append(toText(param));
	            }
	      }
	      

	      return localStringBuilder.toString();
	    }

	    /**
	     * Prints the stack trace into a memory buffer, escapes it and wraps it in the block format
	     * under a label from the table.
	     */
	    private static String formatThrowable(Throwable thrown)
	    {
	      StringBuilder localStringBuilder = new StringBuilder(512);
	      ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
	      try (PrintStream localPrintStream = new PrintStream(localByteArrayOutputStream))
	      {
	         thrown.printStackTrace(localPrintStream);
	         
	         // rawOutput picks the default charset for decoding the buffer, matching how
	         // ConsoleLogger later encodes the record.
	         if(SSLLogger.rawOutput)
	          {
	        	 localStringBuilder.append(StringFlags.escape(localByteArrayOutputStream.toString()));
	          }
	          else
	          {
	        	  localStringBuilder.append(StringFlags.escape(localByteArrayOutputStream.toString(strings[19])));
	          }
	      } catch(Exception ex) {
	         // If the buffer cannot be decoded, a notice goes straight to System.out and the block
	         // is still returned with whatever was appended.
	         System.out.println(strings[18] + ex);
	      }


	      Object[] fields = { strings[20], localStringBuilder.toString() };
	    

	      return blockFormat.format(fields);
	    }

	    /**
	     * Non-X.509 certificates fall back to their escaped toString; X.509 ones are summarized
	     * from their parsed fields, with a second format used when the certificate has extensions.
	     */
	    private static String formatCertificate(Certificate cert)
	    {
	    	Object[] arrayOfObject;
	    	
	      if (!(cert instanceof X509Certificate)) {
	          return StringFlags.escape(cert.toString());
	        }

	      StringBuilder localStringBuilder = new StringBuilder(512);
	      try
	      {
	        X509CertImpl localX509CertImpl = X509CertImpl.toImpl((X509Certificate)cert);
	        // Reads the certificate info and then its extensions by table-held attribute names; a
	        // null extensions object selects the eight-field format.
	        X509CertInfo localX509CertInfo = (X509CertInfo)localX509CertImpl.get(strings[1]);
	        CertificateExtensions localCertificateExtensions = (CertificateExtensions)localX509CertInfo.get(strings[2]);
	        if (localCertificateExtensions == null) {
	            arrayOfObject = new Object[8];
	            arrayOfObject[0] = Integer.valueOf(localX509CertImpl.getVersion());
	            // The serial number is shown as hex of the BigInteger's two's-complement bytes, so
	            // it may start with a 00 byte when the high bit is set.
	            arrayOfObject[1] = StringFlags.toHex(localX509CertImpl.getSerialNumber().toByteArray());
	            arrayOfObject[2] = localX509CertImpl.getSigAlgName();
	            arrayOfObject[3] = localX509CertImpl.getIssuerX500Principal().toString();
	            arrayOfObject[4] = dateFormat.get().format(localX509CertImpl.getNotBefore());
	            arrayOfObject[5] = dateFormat.get().format(localX509CertImpl.getNotAfter());
	            arrayOfObject[6] = localX509CertImpl.getSubjectX500Principal().toString();
	            arrayOfObject[7] = localX509CertImpl.getPublicKey().getAlgorithm();
	            localStringBuilder.append(StringFlags.escape(certFormat.format(arrayOfObject)));
	        } else {
	              StringBuilder localStringBuilder1 = new StringBuilder(512);
	              boolean first = true;
	              // Each extension's escaped toString is wrapped between two table strings, and a
	              // separator goes before every entry but the first.
	              for (Extension localExtension : (Collection<Extension>) (Collection) localCertificateExtensions.getAllExtensions()) {
	                  if (first)
	                    first = false;
	                  else {
	                        localStringBuilder1.append(strings[0]);
	                      }
	                  localStringBuilder1.append(strings[3] + StringFlags.escape(localExtension.toString()) + strings[5]);
	                }

	              arrayOfObject = new Object[9];
	              arrayOfObject[0] = Integer.valueOf(localX509CertImpl.getVersion());
	              arrayOfObject[1] = StringFlags.toHex(localX509CertImpl.getSerialNumber().toByteArray());
	              arrayOfObject[2] = localX509CertImpl.getSigAlgName();
	              arrayOfObject[3] = localX509CertImpl.getIssuerX500Principal().toString();
	              arrayOfObject[4] = dateFormat.get().format(localX509CertImpl.getNotBefore());
	              arrayOfObject[5] = dateFormat.get().format(localX509CertImpl.getNotAfter());
	              arrayOfObject[6] = localX509CertImpl.getSubjectX500Principal().toString();
	              arrayOfObject[7] = localX509CertImpl.getPublicKey().getAlgorithm();
	              arrayOfObject[8] = StringFlags.escape(localStringBuilder1.toString());
	              localStringBuilder.append(StringFlags.escape(certExtensionFormat.format(arrayOfObject)));
	            }
	      }
	      catch (Exception localException)
	      {
	      }
	      arrayOfObject = new Object[2];
	      arrayOfObject[0] = strings[4];
	      arrayOfObject[1] = localStringBuilder.toString();
	      return StringFlags.escape(blockFormat.format(arrayOfObject));
	    }

	    /**
	     * Hex-dumps the stream into memory and returns the escaped dump, or an empty string if the
	     * encoder throws IOException.
	     */
	    private static String hexDumpStream(ByteArrayInputStream bais)
	    {
	      StringBuilder localStringBuilder = new StringBuilder(512);
	      try
	      {
	        ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
	        Throwable localThrowable1 = null;
	        try
	        {
	          new HexDumpEncoder().encodeBuffer(bais, localByteArrayOutputStream);
	          localStringBuilder.append(StringFlags.escape(localByteArrayOutputStream.toString(strings[21])));
	        }
	        catch (Throwable localThrowable2)
	        {
	          // Records the primary exception so that a failing close in finally is added as
	          // suppressed instead of replacing it, as try-with-resources would do.
	          localThrowable1 = localThrowable2; throw localThrowable2;
	        }
	        finally
	        {
	          if (localByteArrayOutputStream != null) if (localThrowable1 != null) try { localByteArrayOutputStream.close(); } catch (Throwable localThrowable3) { localThrowable1.addSuppressed(localThrowable3); } else localByteArrayOutputStream.close();
	        }
	      }
	      catch (IOException localIOException)
	      {
	      }
	      return localStringBuilder.toString();
	    }

	    private static String hexDumpBuffer(ByteBuffer bb)
	    {
	      StringBuilder localStringBuilder = new StringBuilder(512);
	      try
	      {
	        ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
	        Throwable localThrowable1 = null;
	        try
	        {
	          // duplicate() shares the bytes but has its own position and limit, so the caller's
	          // buffer is not moved by the dump.
	          new HexDumpEncoder().encodeBuffer(bb.duplicate(), localByteArrayOutputStream);
	          localStringBuilder.append(StringFlags.escape(localByteArrayOutputStream.toString(strings[14])));
	        }
	        catch (Throwable localThrowable2)
	        {
	          localThrowable1 = localThrowable2; throw localThrowable2;
	        }
	        finally
	        {
	          if (localByteArrayOutputStream != null) if (localThrowable1 != null) try { localByteArrayOutputStream.close(); } catch (Throwable localThrowable3) { localThrowable1.addSuppressed(localThrowable3); } else localByteArrayOutputStream.close();
	        }
	      }
	      catch (IOException localIOException)
	      {
	      }
	      return localStringBuilder.toString();
	    }

	    /**
	     * Formats a key and value pair by value type: String, String[], byte[] and Byte each have
	     * their own table separator, and any other value uses toString.
	     */
	    private static String formatEntry(Map.Entry<String, ?> e)
	    {
	      String key = e.getKey();
	      Object value = e.getValue();
	      String text;
	      if (value instanceof String) {
	          text = "" + key + strings[8] + value + "";
	      } else {
	    	  if (value instanceof String[]) {
	              StringBuilder localStringBuilder = new StringBuilder(512);
	              String[] items = (String[])value;
	              // For an array, each item goes on its own line after a table prefix, and a
	              // closing table string ends the list.
	              localStringBuilder.append("" + key + strings[9]);
	              for (String item : items) {
	                  localStringBuilder.append(strings[13] + item + "");
	                  // This compares references, not contents, to tell whether the current item
	                  // is the array's last element.
	                  if (item != items[(items.length - 1)])
	                    localStringBuilder.append("");
	                  localStringBuilder.append("\n");
	                }
	              localStringBuilder.append(strings[7]);
	              text = localStringBuilder.toString();
	            } else if (value instanceof byte[]) {
	                  // Byte arrays and single bytes are shown in hex through StringFlags.toHex
	                  // rather than as numbers or array identities.
	                  text = "" + key + strings[11] + StringFlags.toHex((byte[])value) + "";
	            } else if (value instanceof Byte) {
	                  text = "" + key + strings[10] + StringFlags.toHex(((Byte)value).byteValue()) + "";
	            } else
	            {
	              text = "" + key + strings[12] + value.toString() + "";

	            }
		      }
	      
	      // The whole entry text is escaped once here, so none of the branches above need to
	      // escape their pieces.
	      return StringFlags.escape(text);
	    }

	    private static String toText(Object obj)
	    {
	      return obj.toString();
	    }
	  }

	  /**
	   * Holds the logger name and verbosity, and writes each formatted record as bytes to
	   * System.out, dropping any failure.
	   */
	  private static class ConsoleLogger
	  {
	    private final String name;
	    private final boolean verbose;
	    private static final String[] strings;
	    
	    static
	    {
	      String[] decoded = new String[3];
	      decoded[0] = decode("");
	      decoded[1] = decode("");
	      decoded[2] = decode("");
	      strings = decoded;
	    }

	    // Removes the repeating five-value XOR mask from an encoded string.
	    private static String decode(String s)
	    {
	      char[] chars = s.toCharArray();
	      for (int i = 0; i < chars.length; i++)
	      {
	        int key;
	        switch (i % 5)
	        {
	          case 0:
	            key = 96;
	            break;
	          case 1:
	            key = 123;
	            break;
	          case 2:
	            key = 81;
	            break;
	          case 3:
	            key = 117;
	            break;
	          default:
	            key = 11;
	            break;
	        }
	        chars[i] = (char) (chars[i] ^ key);
	      }
	      return new String(chars).intern();
	    }

	    ConsoleLogger(String name, String setting)
	    {
	      this.name = name;
	      // Verbose is the default; it is turned off only when the lowercased setting contains a
	      // token from this class's table.
	      this.verbose = (!setting.toLowerCase(Locale.ENGLISH).contains(strings[2]));
	    }

	    public String getName()
	    {
	      return this.name;
	    }

	    /**
	     * Every level except Level.OFF is logged, so the filtering is done by isOn and
	     * matchesFilter, not by level.
	     */
	    public boolean isLoggable(Level level)
	    {
	      return level != Level.OFF;
	    }

	    public void logThrowable(Level level, String msg, Throwable thrown)
	    {
	      if (isLoggable(level))
	      {
	        try
	        {
	          // Wrapping the Throwable as a single parameter sends it down formatRecord's message
	          // path, where formatObjects turns it into a stack-trace block.
	          String record = MessageFormatter.formatRecord(this, level, msg, new Object[] { thrown });
	          if(SSLLogger.rawOutput)
	          {
	        	  System.out.write(record.getBytes());
	          } else
	          {
	        	  // When rawOutput is false the record is encoded with a named charset from this
	        	  // table; an unsupported name throws, and the catch drops the record.
	        	  System.out.write(record.getBytes(strings[0]));
	          }
	        } catch (Exception ex) {
	        }
	         
	      }
	    }
	    
	    public void logObjects(Level level, String msg, Object... params)
	    {
	      if (isLoggable(level))
	      {
	        try
	        {
	          // Parameters arrive already formatted by SSLLogger.log, or as a one-element array
	          // holding null, which gives a header-only record.
	          String record = MessageFormatter.formatRecord(this, level, msg, params);
	          if(SSLLogger.rawOutput)
	          {
		          System.out.write(record.getBytes());
	          }
	          else
	          {
	        	  System.out.write(record.getBytes(strings[1]));
	          }
	        } catch (Exception ex) {
	        }
	        
	      }
	    }
	  }
}
