(function(){var s=document.getElementById('jr-fix')||document.head.appendChild(document.createElement('style'));s.id='jr-fix';s.textContent='body{margin:0;font-size:14px}';})();
