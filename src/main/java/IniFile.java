/*
 * Saves a TeachTool session to a plain-text INI file and restores it from that file, using
 * bracketed section headers followed by "key = value" lines. writeIni and readIni find the file in
 * the same way. They first try the user name plus ".ini" in the working directory, creating it
 * empty if it is absent. If that creation fails or returns false, they fall back to teachTool.ini
 * in the home directory. writeIni dumps the recent-file list and option fields of the TeachTool
 * instance, and readIni assigns each recognised key back to the same field, so key spellings must
 * match in both methods.
 */
import java.awt.Color;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Utility classes for reading and writing the IniFile, in which a user session
 * is saved.
 */
public class IniFile {
	
	/**
	 * Writes the INI file
	 */
	public static void writeIni(TeachTool mainFrame) {
		// Create new IniFile
		File iniPlaceInstallationDir = new File(System.getProperty("user.dir") +
				File.separator +
				System.getProperty("user.name") + ".ini");
		
		// A missing file is created right away. An exception or a false return from createNewFile
		// nulls the reference, which triggers the home-directory fallback below. An existing file
		// is reused as it is.
		if (!iniPlaceInstallationDir.exists()){
			try{
				if (!iniPlaceInstallationDir.createNewFile())
					iniPlaceInstallationDir = null;
			} catch(Exception e){
				iniPlaceInstallationDir = null;
			}
		}
		
		File iniPlaceUserDir = null;
		// The home-directory file is not created here. FileWriter creates it when the file is
		// opened for writing, as long as FileUtils.checkOutputFile lets the write go ahead.
		if (iniPlaceInstallationDir == null){
			iniPlaceUserDir = new File(System.getProperty("user.home")
					+ File.separator
					+ "teachTool.ini");
			iniPlaceInstallationDir = iniPlaceUserDir;
		}
		
		File iniFile = iniPlaceInstallationDir;
		
		
		// Nothing is written when FileUtils.checkOutputFile returns false, so the previous file
		// contents stay as they were.
		if (!FileUtils.checkOutputFile(iniFile, mainFrame)) return;
		BufferedWriter out = null;
		try {
			// FileWriter is opened without the append flag, which truncates the file, so every
			// save rewrites the whole file rather than merging with older contents.
			out = new BufferedWriter(new FileWriter(iniFile));	

			// The section is left out when the list is empty. readIni then adds nothing to
			// lastOpenedFiles. Each entry is written through string concatenation, one per line,
			// and readIni turns each line back into a File.
			if (mainFrame.lastOpenedFiles.size() > 0){
				out.write("[lastOpenedFiles]\n");
				for (int i=0; i<mainFrame.lastOpenedFiles.size(); i++)
					out.write(mainFrame.lastOpenedFiles.get(i)+"\n");				
				// The blank line ends the section. readIni's inner loops stop at the first empty
				// line. Without it, the next header, such as "[generalOptions]", would be read as
				// a file path, fail the isFile test, and that whole section would be lost.
				out.write("\n");
			}	
			
			// general options
			
			out.write("[generalOptions]\n");
			// Booleans come out as "true" or "false". On reading, Boolean.valueOf turns any text
			// other than a case-insensitive "true" into false.
			out.write("activatePreviewSearch = "+mainFrame.activatePreviewSearch+"\n");
			out.write("latexEditing = "+mainFrame.latexEditing+"\n");
			out.write("\n");
			
			// design options
			
			out.write("[designOptions]\n");
			
			out.write("designStyle = "+mainFrame.designStyle+"\n");
			// String fields are written verbatim. A null field becomes the text "null", which
			// readIni restores as that four-letter string rather than as null.
			out.write("projectName = "+mainFrame.projectName+"\n");
			out.write("projectLogo = "+mainFrame.projectLogo+"\n");
			out.write("showLogoInBar = "+mainFrame.showLogoInBar+"\n");
			out.write("projectLink = "+mainFrame.projectLink+"\n");
			out.write("projectEmailAddress = "+mainFrame.projectEmailAddress+"\n");

			// getRGB packs alpha into the top byte, so opaque colours give negative numbers:
			// opaque white is 0xFFFFFFFF, which is written as -1. readIni passes -1 to new
			// Color(int), which uses only the low 24 bits, giving white with full alpha. Any
			// non-opaque alpha is therefore restored as opaque.
			out.write("normalTextBackgroundColor = "+mainFrame.normalTextBackgroundColor.getRGB()+"\n");
			out.write("interactionBackgroundColor = "+mainFrame.interactionBackgroundColor.getRGB()+"\n");
			out.write("theoremBackgroundColor = "+mainFrame.theoremBackgroundColor.getRGB()+"\n");

			out.write("navigationPosition = "+mainFrame.navigationPosition+"\n");
			
			out.write("\n");
			
			// latex formulae options
			
			out.write("[latexFormulaeOptions]\n");
			
			out.write("createFormulaImages = "+mainFrame.createFormulaImages+"\n");
			out.write("latexPath = "+mainFrame.latexPath+"\n");

			out.write("\n");
			
			// didactical rules
			
			out.write("[didacticalRules]\n");
			
			// didacticsRules is stored verbatim as text. The rules that follow are pairs of an
			// on/off "Active" flag and its numeric limit. readIni matches each key independently,
			// so the order of the pairs does not matter.
			out.write("didacticsRules = "+mainFrame.didacticsRules+"\n");
			
			out.write("minChapterNumActive = "+mainFrame.minChapterNumActive+"\n");
			out.write("minChapterNum = "+mainFrame.minChapterNum+"\n");
			
			out.write("maxChapterNumActive = "+mainFrame.maxChapterNumActive+"\n");
			out.write("maxChapterNum = "+mainFrame.maxChapterNum+"\n");
			
			out.write("maxPagesNumActive = "+mainFrame.maxPagesNumActive+"\n");
			out.write("maxPagesNum = "+mainFrame.maxPagesNum+"\n");
			
			out.write("minWSExsNumActive = "+mainFrame.minWSExsNumActive+"\n");
			out.write("minWSExsNum = "+mainFrame.minWSExsNum+"\n");
			
			out.write("maxPagesPerChapterNumActive = "+mainFrame.maxPagesPerChapterNumActive+"\n");
			out.write("maxPagesPerChapterNum = "+mainFrame.maxPagesPerChapterNum+"\n");
			
			out.write("paranoPosActive = "+mainFrame.paranoPosActive+"\n");
			out.write("paranoPosDirection = "+mainFrame.paranoPosDirection+"\n");
			out.write("paranoPos = "+mainFrame.paranoPos+"\n");
			
			out.write("parathPosActive = "+mainFrame.parathPosActive+"\n");
			out.write("parathPosDirection = "+mainFrame.parathPosDirection+"\n");
			out.write("parathPos = "+mainFrame.parathPos+"\n");
			
			out.write("paraquPosActive = "+mainFrame.paraquPosActive+"\n");
			out.write("paraquPosDirection = "+mainFrame.paraquPosDirection+"\n");
			out.write("paraquPos = "+mainFrame.paraquPos+"\n");
			
			out.write("maxParagraphsNumActive = "+mainFrame.maxParagraphsNumActive+"\n");
			out.write("maxParagraphsNum = "+mainFrame.maxParagraphsNum+"\n");
			
			out.write("maxParathNumActive = "+mainFrame.maxParathNumActive+"\n");
			out.write("maxParathNum = "+mainFrame.maxParathNum+"\n");
			
			out.write("maxWordsPerPageNumActive = "+mainFrame.maxWordsPerPageNumActive+"\n");
			out.write("maxWordsPerPageNum = "+mainFrame.maxWordsPerPageNum+"\n");
			
			out.write("imageOrAppletOnPageActive = "+mainFrame.imageOrAppletOnPageActive+"\n");
			
			out.write("maxWordsPerParagraphNumActive = "+mainFrame.maxWordsPerParagraphNumActive+"\n");
			out.write("maxWordsPerParagraphNum = "+mainFrame.maxWordsPerParagraphNum+"\n");
			
			out.write("parathWithHighActive = "+mainFrame.parathWithHighActive+"\n");
			
			out.write("paraquIsInteractiveActive = "+mainFrame.paraquIsInteractiveActive+"\n");
			
			// Closing flushes the buffer, so the file contents are complete only after this call.
			// If a write throws before this point, the catch block below closes the stream
			// instead.
			out.close();
		} catch (IOException e) {
			// I/O errors are only printed, and the caller is not told. A failure partway through
			// leaves a file holding just the sections written before the error.
			e.printStackTrace();
			try {
				if (out != null)
					out.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}	
		
	}
	
	/**
	 * Reads the INI file
	 */
	public static void readIni(TeachTool mainFrame) {	
		// The same lookup as in writeIni. Because of it, reading can create an empty INI file in
		// the working directory as a side effect, which is then read with no effect.
		File iniPlaceInstallationDir = new File(System.getProperty("user.dir") +
				File.separator +
				System.getProperty("user.name") + ".ini");
		
		if (!iniPlaceInstallationDir.exists()){
			try{
				if (!iniPlaceInstallationDir.createNewFile())
					iniPlaceInstallationDir = null;
			} catch(Exception e){
				iniPlaceInstallationDir = null;
			}
		}
		
		File iniPlaceUserDir = null;
		if (iniPlaceInstallationDir == null){
			iniPlaceUserDir = new File(System.getProperty("user.home")
					+ File.separator
					+ "teachTool.ini");
			iniPlaceInstallationDir = iniPlaceUserDir;
		}
		
		File iniFile = iniPlaceInstallationDir;
		
		// When the chosen file is not a regular file, every field of mainFrame keeps its current
		// value. This happens on the home-directory fallback before anything has been saved there.
		if (!iniFile.isFile()) return;
		BufferedReader in = null;
		try {
			in = new BufferedReader(new FileReader(iniFile));
			String thisLine;

			// The outer loop reacts only to exact header lines and skips everything else,
			// including unknown sections and stray keys. Each inner loop consumes its section up
			// to the blank line, so the outer loop resumes just after it.
			while ((thisLine = in.readLine()) != null) {
				if (thisLine.equals("[lastOpenedFiles]")){
					// Each non-empty line becomes a File, and only existing regular files are
					// kept. They are appended to the current list without clearing it, so
					// duplicate lines in the file, or a second call to readIni, produce repeated
					// entries.
					while ((thisLine = in.readLine())!=null && !thisLine.equals("")){
						File lastOpenedFile = new File(thisLine);
						if (lastOpenedFile.isFile())
							mainFrame.lastOpenedFiles.add(lastOpenedFile);
					}
				} else if (thisLine.equals("[generalOptions]")){
					// The try wraps each line separately, so a malformed value skips just that
					// line and keeps the field's previous value. Unknown keys fall through every
					// branch silently.
					while ((thisLine = in.readLine())!=null && !thisLine.equals("")){
						try{
							if (thisLine.startsWith("activatePreviewSearch = "))
								mainFrame.activatePreviewSearch = 
										Boolean.valueOf(thisLine.substring
												("activatePreviewSearch = ".length()));					
							else if (thisLine.startsWith("latexEditing = "))
								mainFrame.latexEditing = 
										Boolean.valueOf(thisLine.substring("latexEditing = ".length()));
						} catch(Exception e){}
					}
				} else if (thisLine.equals("[designOptions]")){
					// Matching includes " = " in the prefix, so a key never captures another that
					// merely begins with the same letters. For example, "showLogoInBar = true"
					// matches only its own branch.
					while ((thisLine = in.readLine())!=null && !thisLine.equals("")){
						try{
							if (thisLine.startsWith("designStyle = ")){
								mainFrame.designStyle = thisLine.substring("designStyle = ".length());
							}
							else if (thisLine.startsWith("projectName = ")){
								mainFrame.projectName = thisLine.substring("projectName = ".length());
							}
							else if (thisLine.startsWith("projectLogo = ")){
								mainFrame.projectLogo = thisLine.substring("projectLogo = ".length());
							}
							else if (thisLine.startsWith("showLogoInBar = ")){
								mainFrame.showLogoInBar = Boolean.valueOf(thisLine.substring("showLogoInBar = ".length()));
							}
							else if (thisLine.startsWith("projectLink = ")){
								mainFrame.projectLink = thisLine.substring("projectLink = ".length());
							}
							else if (thisLine.startsWith("projectEmailAddress = ")){
								mainFrame.projectEmailAddress = thisLine.substring("projectEmailAddress = ".length());
							}
							else if (thisLine.startsWith("normalTextBackgroundColor = ")){
								// A non-numeric value makes Integer.parseInt throw
								// NumberFormatException. The per-line catch swallows it, so the
								// old colour stays.
								mainFrame.normalTextBackgroundColor = new Color(Integer.parseInt
										(thisLine.substring("normalTextBackgroundColor = ".length())));
							}
							else if (thisLine.startsWith("interactionBackgroundColor = ")){
								mainFrame.interactionBackgroundColor = new Color(Integer.parseInt
										(thisLine.substring("interactionBackgroundColor = ".length())));
							}
							else if (thisLine.startsWith("theoremBackgroundColor = ")){
								mainFrame.theoremBackgroundColor = new Color(Integer.parseInt
										(thisLine.substring("theoremBackgroundColor = ".length())));
							}
							else if (thisLine.startsWith("navigationPosition = ")){
								mainFrame.navigationPosition = thisLine.substring("navigationPosition = ".length());
							}
						} catch(Exception e){}
					}
				} else if (thisLine.equals("[latexFormulaeOptions]")){
					while ((thisLine = in.readLine())!=null && !thisLine.equals("")){
						try{
							if (thisLine.startsWith("createFormulaImages = "))
								mainFrame.createFormulaImages = 
										Boolean.valueOf(thisLine.substring("createFormulaImages = ".length()));
							else if (thisLine.startsWith("latexPath = "))
								mainFrame.latexPath = 
										thisLine.substring("latexPath = ".length());
						} catch(Exception e){}
					}
				} else if (thisLine.equals("[didacticalRules]")){
					// The " = " in each prefix keeps similar keys apart. "minChapterNumActive =
					// true" does not start with "minChapterNum = " because "A" follows the name
					// instead of a space, so each flag reaches its own branch whatever the order
					// of the else-if chain.
					while ((thisLine = in.readLine())!=null && !thisLine.equals("")){
						try{
							if (thisLine.startsWith("didacticsRules = ")){
								mainFrame.didacticsRules = thisLine.substring("didacticsRules = ".length());
							}
							else if (thisLine.startsWith("minChapterNumActive = ")){
								mainFrame.minChapterNumActive = Boolean.valueOf(thisLine.substring("minChapterNumActive = ".length()));
							} else if (thisLine.startsWith("minChapterNum = ")){
								// Integer.parseInt rejects values outside the int range and text
								// with surrounding spaces. Both throw, and the per-line catch
								// leaves the previous limit unchanged.
								mainFrame.minChapterNum = Integer.parseInt(thisLine.substring("minChapterNum = ".length()));
							} else if (thisLine.startsWith("maxChapterNumActive = ")){
								mainFrame.maxChapterNumActive = Boolean.valueOf(thisLine.substring("maxChapterNumActive = ".length()));
							} else if (thisLine.startsWith("maxChapterNum = ")){
								mainFrame.maxChapterNum = Integer.parseInt(thisLine.substring("maxChapterNum = ".length()));
							} else if (thisLine.startsWith("maxPagesNumActive = ")){
								mainFrame.maxPagesNumActive = Boolean.valueOf(thisLine.substring("maxPagesNumActive = ".length()));
							} else if (thisLine.startsWith("maxPagesNum = ")){
								mainFrame.maxPagesNum = Integer.parseInt(thisLine.substring("maxPagesNum = ".length()));
							} else if (thisLine.startsWith("minWSExsNumActive = ")){
								mainFrame.minWSExsNumActive = Boolean.valueOf(thisLine.substring("minWSExsNumActive = ".length()));
							} else if (thisLine.startsWith("minWSExsNum = ")){
								mainFrame.minWSExsNum = Integer.parseInt(thisLine.substring("minWSExsNum = ".length()));
							} else if (thisLine.startsWith("maxPagesPerChapterNumActive = ")){
								mainFrame.maxPagesPerChapterNumActive = Boolean.valueOf(thisLine.substring("maxPagesPerChapterNumActive = ".length()));
							} else if (thisLine.startsWith("maxPagesPerChapterNum = ")){
								mainFrame.maxPagesPerChapterNum = Integer.parseInt(thisLine.substring("maxPagesPerChapterNum = ".length()));
							} else if (thisLine.startsWith("paranoPosActive = ")){
								mainFrame.paranoPosActive = Boolean.valueOf(thisLine.substring("paranoPosActive = ".length()));
							} else if (thisLine.startsWith("paranoPosDirection = ")){
								mainFrame.paranoPosDirection = thisLine.substring("paranoPosDirection = ".length());
							} else if (thisLine.startsWith("paranoPos = ")){
								mainFrame.paranoPos = Integer.parseInt(thisLine.substring("paranoPos = ".length()));
							} else if (thisLine.startsWith("parathPosActive = ")){
								mainFrame.parathPosActive = Boolean.valueOf(thisLine.substring("parathPosActive = ".length()));
							} else if (thisLine.startsWith("parathPosDirection = ")){
								mainFrame.parathPosDirection = thisLine.substring("parathPosDirection = ".length());
							} else if (thisLine.startsWith("parathPos = ")){
								mainFrame.parathPos = Integer.parseInt(thisLine.substring("parathPos = ".length()));
							} else if (thisLine.startsWith("paraquPosActive = ")){
								mainFrame.paraquPosActive = Boolean.valueOf(thisLine.substring("paraquPosActive = ".length()));
							} else if (thisLine.startsWith("paraquPosDirection = ")){
								mainFrame.paraquPosDirection = thisLine.substring("paraquPosDirection = ".length());
							} else if (thisLine.startsWith("paraquPos = ")){
								mainFrame.paraquPos = Integer.parseInt(thisLine.substring("paraquPos = ".length()));
							} else if (thisLine.startsWith("maxParagraphsNumActive = ")){
								mainFrame.maxParagraphsNumActive = Boolean.valueOf(thisLine.substring("maxParagraphsNumActive = ".length()));
							} else if (thisLine.startsWith("maxParagraphsNum = ")){
								mainFrame.maxParagraphsNum = Integer.parseInt(thisLine.substring("maxParagraphsNum = ".length()));
							} else if (thisLine.startsWith("maxParathNumActive = ")){
								mainFrame.maxParathNumActive = Boolean.valueOf(thisLine.substring("maxParathNumActive = ".length()));
							} else if (thisLine.startsWith("maxParathNum = ")){
								mainFrame.maxParathNum = Integer.parseInt(thisLine.substring("maxParathNum = ".length()));
							} else if (thisLine.startsWith("maxWordsPerPageNumActive = ")){
								mainFrame.maxWordsPerPageNumActive = Boolean.valueOf(thisLine.substring("maxWordsPerPageNumActive = ".length()));
							} else if (thisLine.startsWith("maxWordsPerPageNum = ")){
								mainFrame.maxWordsPerPageNum = Integer.parseInt(thisLine.substring("maxWordsPerPageNum = ".length()));
							} else if (thisLine.startsWith("imageOrAppletOnPageActive = ")){
								mainFrame.imageOrAppletOnPageActive = Boolean.valueOf(thisLine.substring("imageOrAppletOnPageActive = ".length()));
							} else if (thisLine.startsWith("maxWordsPerParagraphNumActive = ")){
								mainFrame.maxWordsPerParagraphNumActive = Boolean.valueOf(thisLine.substring("maxWordsPerParagraphNumActive = ".length()));
							} else if (thisLine.startsWith("maxWordsPerParagraphNum = ")){
								mainFrame.maxWordsPerParagraphNum = Integer.parseInt(thisLine.substring("maxWordsPerParagraphNum = ".length()));
							} else if (thisLine.startsWith("parathWithHighActive = ")){
								mainFrame.parathWithHighActive = Boolean.valueOf(thisLine.substring("parathWithHighActive = ".length()));
							} else if (thisLine.startsWith("paraquIsInteractiveActive = ")){
								mainFrame.paraquIsInteractiveActive = Boolean.valueOf(thisLine.substring("paraquIsInteractiveActive = ".length()));
							}
						} catch(Exception e){}
					}
				}
			}
			// The reader is closed only after every line has been consumed. If reading fails
			// earlier, the catch block below closes it instead.
			in.close();
		} catch (IOException e) {
			// Read errors are only printed. Fields assigned before the failure keep their new
			// values, so the session can end up partly restored.
			e.printStackTrace();
			try {
				if (in != null)
					in.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}
}
