/*
 * Shows a modal dialog for browsing the file system from the external storage root and picking a
 * file to open, a name to save under, or a folder. DoModel shows the dialog and runs a nested
 * message loop on the calling thread. Button and list clicks update m_strPath and the listing. OK
 * or Cancel ends the loop through EndDialog and a handler message. The adapter and the refresh
 * runnable share one list object, which is refilled in place.
 */
package com.briletor.plugin.android;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.briletor.plugin.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Modal picker for opening a file, saving a file or choosing a folder. DoModel blocks the caller
 * until OK or Cancel, then getPath gives the chosen path. The back key or an outside touch counts
 * as Cancel.
 */
class pgSysFileDialog extends Dialog implements View.OnClickListener
{
	/**
	 * Dialog modes. Any value other than TYPE_Open or TYPE_Save gets the folder title, and on OK
	 * it gets the folder check.
	 */
	public static final int TYPE_Open	= 0;
	public static final int TYPE_Save	= 1;	
	public static final int TYPE_Dir	= 2;
		
	Context			m_Context;	// 内容上下文
	private int		m_iType;	// 类型
			
	private Button m_btnBack;		// 后退按钮
	private TextView m_txtCurPath;  // 当前路径
	private EditText m_editFileName;// 文件名
	private ListView m_lsView;		// 列表
	private Button m_btnOK;			// 确定按钮
	private Button m_btnCancel;		// 取消按钮
	private LinearLayout m_Layout;  // 子布局
	
	/**
	 * Between the constructor and onCreate this holds only a file name. From onCreate on it is the
	 * full current path, which Back, list clicks and OK change.
	 */
	private String m_strPath;		// 路径
	private ArrayList<String> m_arrList = new ArrayList<String>();
	private ArrayAdapter<String> m_Adapter;
	/**
	 * DoModel creates this on the calling thread. Its message ends the nested loop, so EndDialog
	 * needs it to be set.
	 */
	private Handler m_Handler = null;
	private int m_iResult = 0;

    /**
     * Holds one entry per "||" segment of the filter. getDirs lists only files that end with one
     * of them.
     */
    private String[] m_arrFileExt = null;	// 扩展名列表
    private String m_strExt = "";			// 默认扩展名

	/**
	 * All three strings must be non-null, because methods are called on each. For example,
	 * "/sdcard/doc/a.txt" keeps "a.txt", and onCreate puts it into the save name field before
	 * replacing m_strPath with the storage root.
	 */
	public pgSysFileDialog(Context context, int iType, String strPath, String strFilter, String strDefExt)
	{
		super(context, R.style.pgFileDialog);
		
		Log.d("pgnpp", "pgSysFileDialog");
		
		m_iType = iType;
		// 只取文件名
		int iSlash = strPath.lastIndexOf('/');
		if (iSlash >= 0) {
			m_strPath = strPath.substring(iSlash + 1);
		}
		else {
			m_strPath = strPath; 
		}
        m_arrFileExt = ParseFilter(strFilter);
        if (!strDefExt.equals("")) {
        	m_strExt = strDefExt;
        } else {
            // 使用第一个匹配后缀名			                
			if (m_arrFileExt.length > 0) {
				m_strExt = m_arrFileExt[0];						
			}
        }
		m_Context = context;	
	}
	
	public String getPath()
	{
		Log.d("pgnpp", String.format("pgSysFileDialog. path=%s", m_strPath));
		return m_strPath;
	}

	/**
	 * Needs a thread with a Looper, since the no-argument Handler binds to it. Looper.loop keeps
	 * dispatching the dialog's events while the caller waits. When EndDialog's message arrives the
	 * handler throws, which unwinds out of loop into the empty catch. Only then is m_iResult read:
	 * 1 for OK, 0 for Cancel.
	 */
	public int DoModel()
	{
		// 创建消息处理器对象
		m_Handler = new Handler(){
			// 重写handleMessage方法
			public void handleMessage(Message msg){
				throw new RuntimeException();
			}
		};
		// 返回键或点击外部关闭时按取消处理
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				// Clearing the path makes getPath return an empty string, as the Cancel button
				// does.
				m_strPath = "";
				EndDialog(0);
			}
		});
		
		// 显示对话框
		super.show();
		// 进入循环对话框
		try {
			Looper.loop();
		}
		catch(RuntimeException e) {
		}
		// 对话框销毁,释放资源
		m_Handler = null;
			
		return m_iResult;
	}
	
	/**
	 * The result is stored before the message is sent, because DoModel reads it only after that
	 * message has unwound the loop.
	 */
	private void EndDialog(int iResult)
	{
    	// 记录结果
		m_iResult = iResult;
    	
    	// 返回
    	dismiss();
    	
        // 发送消息对话框关闭
    	Message m = m_Handler.obtainMessage();
    	m_Handler.sendMessage(m);		
	}
		
	/**
	 * Reloads the listing of m_strPath into the list the adapter already holds, then notifies the
	 * adapter. It is posted through a new Handler, so it runs after the current click has been
	 * handled.
	 */
	Runnable m_RunAdd = new Runnable()
	{
		@Override
		public void run() {
    		m_arrList.clear();
    		List<String> temp = getDirs(m_strPath);
    		for (int i = 0; i < temp.size(); i++){
    			m_arrList.add(temp.get(i));
    		}			
			m_Adapter.notifyDataSetChanged(); 
		}
	};

    protected void onCreate(Bundle savedInstanceState)     
    {     
        super.onCreate(savedInstanceState);
        
    	Log.d("pgnpp", "pgSysFileDialog.onCreate 0");

    	// Strings and the layout are resolved through this package's context. If that context
    	// cannot be created, the dialog's own context is used.
    	Context pgPlugContext = null;
        try {
	        pgPlugContext = m_Context.createPackageContext("com.briletor.plugin", Context.CONTEXT_IGNORE_SECURITY);
        }
        catch (Exception e) {
        	// 取插件上下文失败则使用当前上下文
        	pgPlugContext = m_Context;
        }
        // Any exception while building the view is logged and dropped, so the dialog can still
        // show the parts built so far.
        try {
	    	String strDlgText = "";
	        if (m_iType == pgSysFileDialog.TYPE_Open) {
	        	strDlgText = pgPlugContext.getString(R.string.OpenFile);
	        } else if (m_iType == pgSysFileDialog.TYPE_Save) {
	        	strDlgText = pgPlugContext.getString(R.string.SaveFile);
	        } else {
	        	strDlgText = pgPlugContext.getString(R.string.OpenDir);
	        }       	    		
	        // 设置对话框标题
	        setTitle(strDlgText);
	        
	        // 加载XML布局         
	        Resources res = pgPlugContext.getResources();
	        XmlResourceParser pser = res.getLayout(R.layout.filedlg);
	        LayoutInflater factory = (LayoutInflater)pgPlugContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        View root = factory.inflate(pser, null);
	        setContentView(root);
	        
	    	Log.d("pgnpp", "pgSysFileDialog.onCreate 2");
                
	        // 当前路径
	        m_Layout = findViewById(R.id.FileChooserDirLayout);
	        // Open and folder modes get a path label. Save mode gets a name field seeded with the
	        // constructor's file name. So m_txtCurPath stays null in save mode, and m_editFileName
	        // stays null otherwise.
	        if ((m_iType == pgSysFileDialog.TYPE_Open) || (m_iType == pgSysFileDialog.TYPE_Dir)) {
	        	Log.d("pgnpp", "pgSysFileDialog.onCreate 7");
		        m_txtCurPath = new TextView(pgPlugContext);
		        m_txtCurPath.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		        m_txtCurPath.setPadding(2, 0, 2, 0);			        
		        m_txtCurPath.setText(getSDPath());
		        // 添加修改后的View
		        m_Layout.addView(m_txtCurPath);
	        } else if (m_iType == pgSysFileDialog.TYPE_Save) {
	        	Log.d("pgnpp", "pgSysFileDialog.onCreate 8");
		        m_editFileName = new EditText(pgPlugContext);
		        m_editFileName.setWidth(240);
		        m_editFileName.setHeight(LinearLayout.LayoutParams.FILL_PARENT);
		        m_editFileName.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		        m_editFileName.setPadding(2, 0, 2, 0);			        
		        m_editFileName.setText(m_strPath);
		        // 添加修改后的View
		        m_Layout.addView(m_editFileName);
	        }		        
                
	    	Log.d("pgnpp", "pgSysFileDialog.onCreate 3");
	    	// 后退按钮
	    	m_btnBack = findViewById(R.id.FileChooserBackBtn);
	    	m_btnBack.setText(pgPlugContext.getString(R.string.BtnBack));
	    	m_btnBack.setOnClickListener(this);
     	
	    	Log.d("pgnpp", "pgSysFileDialog.onCreate 1");
	    	
	    	m_strPath = getSDPath();
	    	// The cast holds because getDirs builds an ArrayList. This object becomes the
	    	// adapter's backing list.
	    	m_arrList = (ArrayList<String>) getDirs(m_strPath);
    		m_Adapter = new ArrayAdapter<String>(pgPlugContext, android.R.layout.simple_list_item_1, m_arrList);
    		m_lsView = findViewById(R.id.FileChooserDirList);
    		// 设置adapter
    		m_lsView.setAdapter(m_Adapter);
    		// 选择项响应
    		m_lsView.setOnItemClickListener(m_ItemClickListener);
	    	
	    	Log.d("pgnpp", "pgSysFileDialog.onCreate 4");
	    	// OK按钮
	    	m_btnOK = findViewById(R.id.FileChooserOkBtn);
	    	m_btnOK.setText(pgPlugContext.getString(R.string.BtnOK));
	    	m_btnOK.setOnClickListener(this);   
	    	
	    	Log.d("pgnpp", "pgSysFileDialog.onCreate 5");
	    	// Cancel按钮
	    	m_btnCancel = findViewById(R.id.FileChooserCancelBtn);
	    	m_btnCancel.setText(pgPlugContext.getString(R.string.BtnCancel));		        
	    	m_btnCancel.setOnClickListener(this);		        	        
        }
        catch (Exception e) {
        	Log.d("pgnpp", "Exception");
        }
       	Log.d("pgnpp", "pgSysFileDialog.onCreate 9");
        return;   
    }   
	
    @Override
    public void onClick(View view) {
        // Moves up one folder. Save mode has no path label to update.
        if (view.getId() == m_btnBack.getId()) {
    	   m_strPath = getSubDir(m_strPath);
    	   if ((m_iType == pgSysFileDialog.TYPE_Open) || (m_iType == pgSysFileDialog.TYPE_Dir)) {
    		   m_txtCurPath.setText(m_strPath);
    	   }
		   new Handler().post(m_RunAdd);
	   }
	   else if(view.getId() == m_btnOK.getId())
	   {
		   // The target is built from the folder, never a selected file, plus the typed name, with
		   // m_strExt added when the name has no dot. For example, "/sdcard/docs" with "report"
		   // and ".txt" gives "/sdcard/docs/report.txt", while "report.v2" is kept as typed.
		   if (m_iType == pgSysFileDialog.TYPE_Save) {
			   // 选中了文件时，保存到该文件所在的文件夹
			   if (new File(m_strPath).isFile()) {
				   m_strPath = getSubDir(m_strPath);
			   }
			   // 文件名
			   String strFileName = m_editFileName.getText().toString();
			   if (strFileName.lastIndexOf(".") < 0) {
				   m_strPath += "/" + strFileName + m_strExt;
			   } else {
				   m_strPath += "/" + strFileName;
			   }
		   } else if (m_iType == pgSysFileDialog.TYPE_Open) {
			   // Open needs an existing file and folder mode needs an existing folder. Otherwise
			   // OK is ignored and the dialog stays open.
			   File f = new File(m_strPath);
			   // 没有选择文件，返回
			   if (!f.isFile()) {
				   return;
			   }
		   } else {
			   File f = new File(m_strPath);
			   // 没有选择文件夹，返回
			   if (!f.isDirectory()) {
				   return;
			   }
		   }
		   // 返回
		   EndDialog(1);
       }
	   else if(view.getId() == m_btnCancel.getId())
	   {
		    m_strPath = "";
		    EndDialog(0);
        }
    }

    private OnItemClickListener m_ItemClickListener = new OnItemClickListener()
    {
    	public void onItemClick(AdapterView<?> parent, View view, int position,long id)
        {
    		// At "/" the name is appended without a separator, and under a folder it is appended
    		// after "/". When the current path is a file chosen earlier, that file is replaced by
    		// its sibling, so "/sdcard/a.txt" plus "b.txt" gives "/sdcard/b.txt". The listing
    		// reloads only for a folder, so picking a file keeps the current list.
    		String item = (String)parent.getItemAtPosition(position);
    		if (item.equals(".."))
    			m_strPath = getSubDir(m_strPath);
    		else{
    			if(m_strPath.equals("/"))
    				m_strPath = m_strPath + item;
    			else{
    				if(new File(m_strPath).isDirectory()){
    					m_strPath = m_strPath + "/" + item;
    				}
    				else
    					m_strPath = getSubDir(m_strPath) + "/" + item;
    			}
    		}
    		if ((m_iType == pgSysFileDialog.TYPE_Open) || (m_iType == pgSysFileDialog.TYPE_Dir)) {
		    	m_txtCurPath.setText(m_strPath);				        	
	        }
			if (new File(m_strPath).isDirectory()){
				new Handler().post(m_RunAdd);
			}
        }
    };

    /**
     * Falls back to "/" when external storage is not mounted.
     */
    private String getSDPath()
    {  
        File sdDir = null;
        String status = Environment.getExternalStorageState();   
        if(status.equals(Environment.MEDIA_MOUNTED)) {   
        	sdDir = Environment.getExternalStorageDirectory();             
        }   
        if (sdDir == null) {
        	return "/";
        }
        return sdDir.toString(); 
    }

    /**
     * Strips one trailing slash, then cuts at the last slash; when the only slash is the leading
     * one the result is "/". For example, "/sdcard/docs/" gives "/sdcard", and both "/sdcard" and
     * "/" give "/".
     */
    private String getSubDir(String path)
    {
    	if(path.endsWith("/")){
    		path = path.substring(0,path.length()-1);
		}
    	
    	int idx = path.lastIndexOf("/");
    	String temp = "/";
    	if(idx > 0)
    		temp = path.substring(0,idx);
    	
    	return temp;
    }

   /**
    * Keeps from each "||" segment the text after its first "|*", or the whole segment when there
    * is none. For example, "Text|*.txt||Log|*.log" gives ".txt" and ".log". An empty filter gives
    * one empty entry.
    */
   private String[] ParseFilter(String strFilter) {
   		int iPos = 0;
   		int iCurPos = iPos;
   		ArrayList<String> arrList = new ArrayList<String>();
   		for (;;) {
   			// 找"||"分隔符
   			iPos = strFilter.indexOf("||", iCurPos);
   			String strFlt = "";
   			if (iPos < 0) {
   				strFlt = strFilter.substring(iCurPos);
   			} else {
   				strFlt = strFilter.substring(iCurPos, iPos);
   			}
   			// 查找"|*"
   			int iTmpPos = strFlt.indexOf("|*");
   			if (iTmpPos >= 0) {
   				strFlt = strFlt.substring(iTmpPos + 2);
   			}
   			arrList.add(strFlt);
   			if (iPos < 0) {
   				break;
   			}
   			iCurPos = iPos + 2;
   		}
		return arrList.toArray(new String[0]);    
    }

    // 获得子文件夹方法    
    private List<String> getDirs(String rootPath)
    {  
    	// Folders are listed by their last name. Files are listed by name, once, only when they end
    	// with a filter extension, compared case-insensitively.
    	List<String> dirs = new ArrayList<String>(); 
    	// listFiles returns null when the path is not a readable folder, which leaves the list
    	// empty.
    	File f = new File(rootPath);
    	File[] files = f.listFiles();
    	if(files != null) {
			//有子目录
			for(File file:files){
				if(file.isDirectory()){
					String dirp = file.toString();
					if (dirp.endsWith("/")) {
						dirp = dirp.substring(0, dirp.length() - 1);
					}
					String temp_dir = dirp.substring(dirp.lastIndexOf("/")+1,dirp.length());
					dirs.add(temp_dir);
				} else if (file.isFile()) {
		            // 过滤指定后缀名文件
					if (m_arrFileExt != null) {
						for (int i = 0; i < m_arrFileExt.length; i++) {
							int iLen = m_arrFileExt[i].length();
				            // Compares the last iLen characters of the full path, so
				            // "/sdcard/A.TXT" matches ".txt".
				            if (file.getPath().substring(file.getPath().length() - iLen).
				            	equalsIgnoreCase(m_arrFileExt[i])) {
					            // 匹配相关类型，放入列表
								dirs.add(file.getName());
								break;
							}
						}
					}
				}
			}
    	}
		// ".." is added only when nothing else was listed. Non-empty folders rely on the Back
		// button to go up.
		if(dirs.size()==0){    
			dirs.add("..");
		}
		
        return dirs;    
    }
}
