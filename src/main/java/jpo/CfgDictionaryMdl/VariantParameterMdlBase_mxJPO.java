/*
 * Checks a proposed new value for a variant parameter attribute on a connection against that
 * connection's minimum and maximum value attributes. checkNewVPValue returns 0 to accept the
 * value, or 1 to reject it after posting a localized notice. It reads the attribute type and both
 * bounds in one MQL query. It converts non-numeric input through VariantParameter.convertValue,
 * then compares as int or double depending on the type. The two-argument constructor sets the
 * object id from the first argument.
 */
package jpo.CfgDictionaryMdl;

import com.dassault_systemes.enovia.configuration.modeler.VariantParameter;
import com.matrixone.apps.domain.util.EnoviaResourceBundle;
import com.matrixone.apps.domain.util.FrameworkUtil;
import com.matrixone.apps.domain.util.MqlUtil;

import matrix.db.Context;
import matrix.util.StringList;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class VariantParameterMdlBase_mxJPO extends VariantParameter
{
    private final XLogger _log = XLoggerFactory.getXLogger(this.getClass());
    private final static String SUITE_KEY="CfgDictionaryMdl";
	
	 public VariantParameterMdlBase_mxJPO() throws Exception
	 {
	    	
	 }
	    
	 /**
	  * The id is set only when at least one argument is given.
	  */
	 public VariantParameterMdlBase_mxJPO(Context context, String[] args) throws Exception
	 {
     if (args != null && args.length > 0)
	    {
	      setId(args[0]);
	    }
	 }
    
	 
	 /**
	  * Expects args as relationship id, attribute name, current value, new value; any exception,
	  * including a short args array or an unparsable number, is rethrown wrapped in a new
	  * Exception.
	  */
	 public int checkNewVPValue(Context context, String[] args) throws Exception
	 { int iFlag = 0;
	   try 
	   {
	      String sRelID = args[0];
	      // Rejects before the remaining arguments are read, so a missing id never reaches the
	      // query.
	      if(isNullOrEmpty(sRelID)) 
	      {
	          _log.trace("Rel id is not provided. The value is not set");
	          String strAlert = EnoviaResourceBundle.getProperty(context,"CfgDictionaryMdlStringResource",
                    context.getLocale(), "CfgDictionaryMdl.Error.SetVPValueNoRelIdProvided");
	          MqlUtil.mqlCommand(context,"notice $1",new String[] {strAlert});
	          iFlag = 1;
	          return iFlag;
	      }

	      String sAttrName = args[1];
	      String sCurrValue = args[2];
	      String sNewValue = args[3];
	      _log.trace("checkNewVPValue - current value="+sCurrValue+"    new value="+sNewValue);
	      // An unchanged value passes at once, with no query and no range check.
	      if (sCurrValue.equals(sNewValue)) return 0;
	    
	      _log.trace("checkNewVPValue - relid="+sRelID+"  attr name="+sAttrName+"   curr val="+sCurrValue+"   new val="+sNewValue);
	      
	      // Strips from ".Value" onward, e.g. "Speed.Value" gives "Speed", so the bounds come from
	      // "Speed.MinValue" and "Speed.MaxValue"; a name without ".Value" makes substring throw.
	      String sAttrShortName = sAttrName.substring(0, sAttrName.indexOf(".Value"));      
	      String sPrintCmd = "print connection $1 select $2 $3 $4 dump $5";
	      // The dump separator makes the result one line such as "integer|1|10": type, minimum,
	      // maximum.
	      String sResult =  MqlUtil.mqlCommand(context,sPrintCmd,new String[] {sRelID,"attribute["+sAttrName+"].type","attribute["+sAttrShortName+".MinValue]","attribute["+sAttrShortName+".MaxValue]","|"});
	      _log.trace("checkNewVPValue - result from mql: "+sResult);
	      boolean bFail = false;
	      // An empty result skips all checks and the value is accepted.
	      if ((sResult != null) && (sResult.length() > 0))
	      {
	    	  StringList sl = FrameworkUtil.split(sResult, "|");
	          
	          int iListSize = sl.size();
	          _log.trace("sl: "+sl);
	          // Missing fields become empty strings, and an empty bound means no limit on that
	          // side.
	          String sAttrType = sl != null && iListSize > 0 ? (String)sl.get(0):"";
	          String sMinValue = sl != null && iListSize > 1 ? (String)sl.get(1):"";
	          String sMaxValue = sl != null && iListSize > 2 ? (String)sl.get(2):"";
	          _log.trace("checkNewVPValue - Before sl="+sl+"   sNewValue: "+sNewValue);
	          // non-numeric values are converted by the variant parameter before the range check
	          try
	          {
	            // Used only as a numeric test; the parsed result is discarded.
	            Double.parseDouble(sNewValue);          
	          }
	          catch(NumberFormatException numberFormatException)
	          {
	             VariantParameter vp = new VariantParameter();         
	             sNewValue = vp.convertValue(context, sAttrName, sNewValue);
	          }
	          _log.trace("checkNewVPValue - After sl="+sl+"   sNewValue: "+sNewValue);
	          // Only a minimum is set, e.g. min "5" with new value "3" fails.
	          if (!(isNullOrEmpty(sMinValue)) && isNullOrEmpty(sMaxValue))
	          {
	            // Integer attributes compare as int, so a new value like "3.5" throws here.
	            if ("Integer".equalsIgnoreCase(sAttrType))
	            {
	              if (Integer.parseInt(sNewValue) < Integer.parseInt(sMinValue)) bFail = true;
	            }
	            else
	            {
	              if (Double.parseDouble(sNewValue) < Double.parseDouble(sMinValue)) bFail = true;
	            }
	          }
	          else if (isNullOrEmpty(sMinValue) && !(isNullOrEmpty(sMaxValue)))
	          {
	            if ("Integer".equalsIgnoreCase(sAttrType))
	            {              
	              if (Integer.parseInt(sNewValue) > Integer.parseInt(sMaxValue)) bFail = true;
	            }
	            else
	            {
	              if (Double.parseDouble(sNewValue) > Double.parseDouble(sMaxValue)) bFail = true;
	            }
	          }
	          else if (!(isNullOrEmpty(sMinValue)) && !(isNullOrEmpty(sMaxValue)))
	          {
	            if ("Integer".equalsIgnoreCase(sAttrType))
	            {
	              if ((Integer.parseInt(sNewValue) < Integer.parseInt(sMinValue)) || (Integer.parseInt(sNewValue) > Integer.parseInt(sMaxValue))) bFail = true;
	            }
	            else
	            {
	              if ((Double.parseDouble(sNewValue) < Double.parseDouble(sMinValue)) || (Double.parseDouble(sNewValue) > Double.parseDouble(sMaxValue))) bFail = true;
	            }
	          }
	          _log.trace("bFail: "+bFail);
	          if (bFail) 
	          {
	        	  iFlag = 1;
		          String strAlert = EnoviaResourceBundle.getProperty(context,"CfgDictionaryMdlStringResource",
	                    context.getLocale(), "CfgDictionaryMdl.Error.VPValueNotInRange");
	        	  MqlUtil.mqlCommand(context,"notice $1",new String[] {strAlert});
	          }
	      }
	      return iFlag;
	   }
	   catch (Exception e)
		{
		 throw new Exception(e);	
		} 
   }

}
