package utils.various;

import java.io.File;

/**
  Looks through the supplied directory and, for any *msf files, looks for a matching qual file
  and renames it after the msf file.
  
  <pre>
  Parameters
  args[0]: working dir
  </pre>
 */
public class RenameQualFiles
{
	

	public static void main(String[] args)
	{
		try
		{
			
			File workingDir = new File(args[0]);
			File[] allFiles = workingDir.listFiles();
			
			
			for (int i = 0; i < allFiles.length; i++)
			{
				String fileName = allFiles[i].getName();
				
				
				if(fileName.contains(".msf.") && ! fileName.endsWith("qual"))
				{
					System.out.println("=============found msf file "+fileName);
					
					//check for corresponding qual file
					String baseName = fileName.substring(0,fileName.indexOf("."));
					System.out.println("baseName = "+ baseName);
					
					System.out.println("checking for qual file....");
					for (int j = 0; j < allFiles.length; j++)
					{
						if(allFiles[j].getName().equals(
								baseName + ".msf.qual"))
						{
							System.out.println("found corresponding qual file: " +allFiles[j].getAbsolutePath());
							String newFileName = fileName + ".qual";
							System.out.println("renaming file to " +newFileName);
							allFiles[j].renameTo(new File(workingDir, newFileName));
							break;
						}//end of checking for correct qual file
					}//end of searching for corresponding qual file
				}//end of checking for msf
		}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

}
